package org.brirelia.activities.event.fragment.interfaces;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Asks for the next page of a visitors list when its last row comes into view. The visitors type
 * is what is handed to onLoadMore: the host keeps the paging offset per list.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private int mVisitorsType;
    private boolean mLoading = true;
    private boolean mLastPage;

    public abstract void showUpdateProgress(int visibility);

    public abstract void onLoadMore(int visitorsType);

    public void setVisitorsType(int visitorsType) {
        mVisitorsType = visitorsType;
    }

    /**
     * @param loading true when the page asked for has arrived and another may be asked for
     */
    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    public void setLastPage(boolean lastPage) {
        mLastPage = lastPage;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int total = manager.getItemCount();
        if (dy > 0 && mLoading && !mLastPage && total > 0
                && manager.findLastVisibleItemPosition() >= total - 1) {
            mLoading = false;
            showUpdateProgress(View.VISIBLE);
            onLoadMore(mVisitorsType);
        }
    }
}
