package org.brirelia.activities.event.fragment.interfaces;

/**
 * Told when data it shows has been stored anew, so it can reload.
 * A screen to reload after its data was saved to the database.
 */
public interface OnRefreshFragment {
    void onRefresh();
}
