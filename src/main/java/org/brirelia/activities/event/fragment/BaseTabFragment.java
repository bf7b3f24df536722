/*
 * Keeps a TabHost and a ViewPager in step. Selecting a tab moves the pager and scrolls the tab
 * strip, and paging moves the tab selection. Subclasses add their tabs in initialiseTabHost, and
 * each tab id must be a decimal page index.
 */
package org.brirelia.activities.event.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.brirelia.R;
import org.brirelia.utils.L;

public abstract class BaseTabFragment extends Fragment implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

    protected TabHost mTabHost;

    protected ViewPager mViewPager;

    protected HorizontalScrollView scrollView;

    protected ProgressBar progressBar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = (ViewPager) getView().findViewById(R.id.viewpager);
        scrollView = (HorizontalScrollView) getView().findViewById(R.id.horizontalScrollView1);
        mTabHost = (TabHost) getView().findViewById(android.R.id.tabhost);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress_bar);
        // setup must run before any tab is added, because a TabHost found by id has no tab widget
        // or content container until then.
        mTabHost.setup();

        initialiseTabHost();
        // The listener is set after the tabs exist, so the automatic selection of the first added
        // tab does not reach onTabChanged.
        mTabHost.setOnTabChangedListener(this);
    }

    /**
     * state is a View visibility value such as View.VISIBLE or View.GONE.
     */
    public void setProgressBar(int state) {
        progressBar.setVisibility(state);
    }

    protected void addTab(TabHost.TabSpec tabSpec) {
        // Every tab gets an empty zero-size placeholder view, because the ViewPager shows the
        // actual pages.
        tabSpec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                View v = new View(BaseTabFragment.this.getActivity());
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        });
        TabWidget widget = mTabHost.getTabWidget();
        mTabHost.addTab(tabSpec);

        // Each add restyles all tabs, not only the new one, with the indicator background and
        // black title text.
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            widget.getChildAt(i).setBackgroundResource(R.drawable.tab_indicator_ab_holo);
            TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#000000"));
        }
    }

    protected void removeFragment(String tag) {
        Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        L.e("f: " + (f == null));
        if (f != null && !isDetached()) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.detach(f);
            ft.commit();
            // Running the pending transactions makes the detach take effect before this method
            // returns.
            getActivity().getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_content_event, null);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {

        if (mViewPager != null && mTabHost != null) {
            // The pager's current item is used rather than the scrolled position, so the tab
            // follows the page the pager counts as current.
            int pos1 = mViewPager.getCurrentItem();
            mTabHost.setCurrentTab(pos1);
        }

    }

    @Override
    public void onPageSelected(int pos) {

    }

    @Override
    public void onTabChanged(String tabId) {

        // A tab id such as "2" selects page 2; a non-numeric id throws NumberFormatException.
        int pos = Integer.parseInt(tabId);

        mViewPager.setCurrentItem(pos, false);
        View tabView = mTabHost.getTabWidget().getChildTabViewAt(pos);

        int[] dim = new int[2];
        try {
            // The tab's on-screen x position becomes the strip's scroll offset. A null tab view,
            // such as one for an index past the last tab, or a missing scroll view is caught and
            // logged.
            tabView.getLocationOnScreen(dim);
            scrollView.scrollTo(dim[0], 0);
        } catch (NullPointerException e) {
            Log.e(BaseTabFragment.class.getSimpleName(), e.toString());
        }
    }

    public void setBackgroundColor(int color) {
        mTabHost.setBackgroundColor(color);
    }

    protected abstract void initialiseTabHost();

}
