/*
 * Base fragment that keeps a TabHost and a ViewPager in step. A tab change sets the pager's
 * current item to the tab's index, and a page selection sets the current tab, so the tabs must be
 * added in page order. Page selections reach onPageSelected only once this fragment is registered
 * as the pager's OnPageChangeListener.
 */
package org.brirelia.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.brirelia.R;

/**
 * Tabs over a ViewPager: choosing a tab turns the pager and turning the pager chooses the tab.
 * Subclasses add their tabs in initialiseTabHost and give the pager its adapter.
 */
public abstract class BaseTabFragment extends Fragment implements ViewPager.OnPageChangeListener {

    protected ViewPager mViewPager;
    protected TabHost mTabHost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        // setup must run before any tab is added, so it comes before initialiseTabHost.
        mTabHost.setup();
        // Subclasses add their tabs here through setupTab; the change listener is attached
        // afterwards, so it does not fire while the tabs are being added.
        initialiseTabHost();
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                mViewPager.setCurrentItem(mTabHost.getCurrentTab());
            }
        });
    }

    protected abstract void initialiseTabHost();

    protected void setupTab(View tabView, String tag, String label) {
        // Only a TextView tab gets the label, centring and padding; any other view is used as
        // given.
        if (tabView instanceof TextView) {
            ((TextView) tabView).setText(label);
            ((TextView) tabView).setGravity(android.view.Gravity.CENTER);
            // These padding values are raw pixels, not dp.
            tabView.setPadding(8, 24, 8, 24);
        }
        mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tabView).setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                // Each tab's content is an empty placeholder View; the pager shows the real page.
                return new View(getActivity());
            }
        }));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Page index maps to tab index one to one.
        mTabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
