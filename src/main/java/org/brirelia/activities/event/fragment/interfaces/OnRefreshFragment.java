package org.brirelia.activities.event.fragment.interfaces;

/**
 * Told when data it shows has been stored anew, so it can reload.
 */
public interface OnRefreshFragment {
    void onRefresh();
}
