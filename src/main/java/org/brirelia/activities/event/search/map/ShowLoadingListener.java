package org.brirelia.activities.event.search.map;

/**
 * Told when parsed search results are about to be shown.
 */
public interface ShowLoadingListener {
	void onShowLoading();
}
