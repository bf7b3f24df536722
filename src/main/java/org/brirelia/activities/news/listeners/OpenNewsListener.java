package org.brirelia.activities.news.listeners;

/**
 * Callback through which a tapped news row is handed on by its position in the list.
 */
public interface OpenNewsListener {

    void openNews(int position);
}
