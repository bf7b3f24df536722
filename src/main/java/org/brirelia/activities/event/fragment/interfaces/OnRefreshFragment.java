package org.brirelia.activities.event.fragment.interfaces;

/**
 * A screen to reload after its data was saved to the database.
 */
public interface OnRefreshFragment {
    void onRefresh();
}
