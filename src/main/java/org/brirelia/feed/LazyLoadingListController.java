/*
 * Drives paged loading for a ListView by installing itself as the scroll listener and a progress
 * bar as a non-selectable footer. onScroll calls loadMore once the last item is visible, but only
 * while canLoadMore is true and loading is false. It sets loading first, so that further scroll
 * events do not repeat the call. The caller must call showLoading(false) when a page arrives and
 * setCanLoadMore(false) when there are no more pages.
 */
package org.brirelia.feed;

import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * Asks for the next page when the list is scrolled to its end, while more can be loaded and no
 * page is loading; shows a progress row at the end while one loads.
 */
public class LazyLoadingListController implements AbsListView.OnScrollListener {

    public enum LoadingType {
        BOTTOM
    }

    public interface LoadMoreListener {
        void loadMore();
    }

    private final ListView listView;
    private final ProgressBar footer;
    private LoadMoreListener loadMoreListener;
    private boolean canLoadMore = true;
    /**
     * Starts as true, so no page is asked for until the first showLoading(false).
     */
    private boolean loading = true;

    public LazyLoadingListController(ListView listView, LoadingType type) {
        this.listView = listView;
        footer = new ProgressBar(listView.getContext());
        listView.addFooterView(footer, null, false);
        listView.setOnScrollListener(this);
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void showLoading(boolean show) {
        loading = show;
        if (show) {
            // Keeps the footer from being added twice; removing it when it is not attached just
            // returns false.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footer, null, false);
            }
        } else {
            listView.removeFooterView(footer);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, with 20 items, the first visible at 15 and 5 visible, 15 + 5 >= 20 triggers
        // a load; an empty list with a total of 0 never does. The total includes the footer row
        // while it is attached.
        if (canLoadMore && !loading && loadMoreListener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            showLoading(true);
            loadMoreListener.loadMore();
        }
    }
}
