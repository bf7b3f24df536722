/*
 * Lets pull-to-refresh work when the scrolling view sits below the direct child. canChildScrollUp
 * searches the view tree depth-first for the first NestedScrollView and asks it whether it can
 * still scroll up.
 */
package org.brirelia.taxi.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * A SwipeRefreshLayout around a NestedScrollView deeper in its tree: it refreshes only when that
 * scroll view is at its top.
 */
public class NestedSwipeToRefreshLayout extends SwipeRefreshLayout {

    public NestedSwipeToRefreshLayout(Context context) {
        super(context);
    }

    public NestedSwipeToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        // The search runs on every call, so a view added later is found. With no NestedScrollView,
        // the default child check applies.
        View scroll = findScrollView(this);
        return scroll != null ? scroll.canScrollVertically(-1) : super.canChildScrollUp();
    }

    private static View findScrollView(View view) {
        if (view instanceof NestedScrollView) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
