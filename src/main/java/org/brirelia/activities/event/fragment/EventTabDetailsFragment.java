/*
 * Hosts the event detail pages in a view pager whose adapter draws child fragments from one shared
 * list, next to a tab host that gets a single tab. onViewCreated must run before anything else: it
 * builds that list and the adapter, which refreshFragment, setTwitterWallMessageURL and
 * onActivityResult all read by page position. Once the pager is set up, a flag in the launching
 * intent can push a twitter wall fragment through the hosting activity's navigation interface.
 */
package org.brirelia.activities.event.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.interfaces.EventChangeTabListener;
import org.brirelia.activities.event.fragment.interfaces.EventRefreshTabListener;
import org.brirelia.activities.event.fragment.tab.TwitterWallFragment;
import org.brirelia.listeners.INavigationFragments;
import org.brirelia.utils.L;

public class EventTabDetailsFragment extends BaseTabFragment implements
        EventChangeTabListener {
    /**
     * Created in onViewCreated and null before that, so refreshFragment and
     * setTwitterWallMessageURL must only be called after the view exists.
     */
    private EventTabsAdapter eventTabAdapter;
    /**
     * The same list instance the adapter holds, so a position means the same fragment here and in
     * the adapter.
     */
    private List<Fragment> fragmentList;

    /**
     * Page positions used for adapter lookups; EVENT_TWITTER_WALL is the only one this class
     * reads.
     */
    public class Const {
        public static final int ABOUT_EVENT = 0;
        public static final int BUY_TICKET = 1;
        public static final int TAXI_BEFOR = 4;
        public static final int TAXI_AFTER = 3;
        public static final int EVENT_TWITTER_WALL = 2;
    }

    public EventTabDetailsFragment() {

    }

    public static EventTabDetailsFragment newInstance() {
        EventTabDetailsFragment edf = new EventTabDetailsFragment();
        return edf;
    }

    public static EventTabDetailsFragment newInstance(Bundle bundle) {
        EventTabDetailsFragment edf = new EventTabDetailsFragment();
        edf.setArguments(bundle);
        return edf;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBackgroundColor(Color.WHITE);

        List<Fragment> fragments = getFragments();
        eventTabAdapter = new EventTabsAdapter(getChildFragmentManager(), fragments);

        mViewPager.setAdapter(eventTabAdapter);
        mViewPager.setOnPageChangeListener(this);
        // Keeps up to three pages on each side of the current one alive, so swiping back does not
        // rebuild them.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setCurrentItem(0, true);
        openTwitterWall();
    }

    /**
     * The hosting activity must implement INavigationFragments, or the cast throws
     * ClassCastException.
     */
    private void openTwitterWall() {
        // Opens the twitter wall only when the launching intent carries the extra set to true; a missing
        // extra reads as false.
        if (getActivity().getIntent().hasExtra("isOpenTwitterWall") &&
                getActivity().getIntent().getBooleanExtra("isOpenTwitterWall", false)) {
            ((INavigationFragments) getActivity()).addFragment(TwitterWallFragment.newInstance(), true);
        }
    }

    @Override
    protected void initialiseTabHost() {
        addTab(mTabHost.newTabSpec("0").setIndicator(getActivity().getString(R.string.about_event)));
    }

    private List<Fragment> getFragments() {
        fragmentList = new ArrayList<>();
        fragmentList.add(AboutEventFragment.newInstance());
        return fragmentList;
    }


    public void refreshFragment(int position) {
        // Only pages that implement EventRefreshTabListener are refreshed and others are ignored;
        // a position outside 0..count-1 throws from the list lookup.
        if (eventTabAdapter.getItem(position) instanceof EventRefreshTabListener) {
            L.e("Position: " + position);
            ((EventRefreshTabListener) eventTabAdapter.getItem(position)).refreshTab();
        }
    }

    @Override
    public void setCurrentVisibleTab(int position) {
        mViewPager.setCurrentItem(position, true);
    }


    public void setTwitterWallMessageURL(String messageUrl) {
        // The bounds check runs first, so getItem(2) is never called on a shorter list; with the
        // one page built in getFragments, 2 < 1 is false and nothing happens.
        if (Const.EVENT_TWITTER_WALL < eventTabAdapter.getCount()
                && eventTabAdapter.getItem(Const.EVENT_TWITTER_WALL) instanceof TwitterWallFragment) {
            ((TwitterWallFragment) eventTabAdapter.getItem(Const.EVENT_TWITTER_WALL)).setImageUrl(messageUrl);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the page currently shown before the base class sees it; this needs
        // fragmentList from onViewCreated.
        Fragment fragment = fragmentList.get(mViewPager.getCurrentItem());
        fragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Serves pages straight from the shared list, without copying it; FragmentPagerAdapter calls
     * getItem only for positions it has no fragment for yet.
     */
    class EventTabsAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public EventTabsAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
