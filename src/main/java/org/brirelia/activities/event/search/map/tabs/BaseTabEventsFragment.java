/*
 * Builds a pager of event-list pages whose tabs and pages depend on the app flavor from
 * AppContract.getOneAppFlavorType. It also relays event callbacks to every page. onViewCreated
 * creates the child pages, gives each the shared events observer, records them as viewers and
 * hands them to a FragmentPagerAdapter. The IEventViewer methods post to the UI thread and repeat
 * the same call on each recorded page, and setTab lets a page move the pager. setEventsObserver
 * has to be called before onViewCreated, because the observer is copied into each page only when
 * the pages are created.
 */
package org.brirelia.activities.event.search.map.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.async.query.EventBuffer;
import org.brirelia.activities.event.fragment.BaseTabFragment;
import org.brirelia.utils.AppContract;

public class BaseTabEventsFragment extends BaseTabFragment implements IEventViewer, TabChanger {

    /**
     * Pages that receive the relayed callbacks. It is created on the first initViewers call and is
     * only appended to, so the relay methods expect onViewCreated to have run first.
     */
    private List<IEventViewer> eventViewerList;
    /**
     * Kept only so it can be handed to each page in initViewers; changing it later does not reach
     * pages that already exist.
     */
    private IEventsObserver eventsObserver;


    public static BaseTabEventsFragment newInstance() {
        return new BaseTabEventsFragment();
    }

    @Override
    protected void initialiseTabHost() {
        // Tab order must match the page order built by the same switch in getFragments, since tab
        // N and pager position N are meant to be the same list. The default flavor gets three tabs
        // tagged "0" to "2".
        switch (AppContract.getOneAppFlavorType(getActivity())) {
            case AppContract.APP_ONLY_COMPANY_EVENTS:
                addTab(mTabHost.newTabSpec("0").setIndicator(getActivity().getString(R.string.app_name).toUpperCase()));
                break;
            case AppContract.APP_WITH_COMPANY_EVENTS:
                addTab(mTabHost.newTabSpec("0").setIndicator(getActivity().getString(R.string.event_my_event_tab).toUpperCase()));
                addTab(mTabHost.newTabSpec("1").setIndicator(getActivity().getString(R.string.event_rec_tab)));
                break;
            // This flavor adds no tab, yet getFragments still creates one page for it.
            case AppContract.APP_SEVERELY_ONE_EVENT:
                break;
            default:
                addTab(mTabHost.newTabSpec("0").setIndicator(getActivity().getString(R.string.event_my_event_tab)));
                addTab(mTabHost.newTabSpec("1").setIndicator(getActivity().getString(R.string.event_rec_tab)));
                addTab(mTabHost.newTabSpec("2").setIndicator(getActivity().getString(R.string.event_friend_tab)));
                break;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<Fragment> fragments = getFragments();
        // Child fragment manager, because the pages belong to this fragment rather than to the
        // activity.
        EventTabsAdapter eventTabAdapter = new EventTabsAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(eventTabAdapter);
        mViewPager.setOnPageChangeListener(this);
        // There are at most three pages, so a limit of three keeps every page's view alive while
        // the user swipes.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setCurrentItem(0);
    }

    /**
     * Each flavor's switch case picks the page classes. Pages that may ask to jump to another tab
     * get this fragment as their TabChanger.
     */
    private ArrayList getFragments() {
        List<HomeEventListFragment> fList = new ArrayList<>();
        switch (AppContract.getOneAppFlavorType(getActivity())) {
            case AppContract.APP_ONLY_COMPANY_EVENTS:
                fList.add(CompanyEventFragment.newInstance());
                break;
            case AppContract.APP_WITH_COMPANY_EVENTS:
                MyEventInCompanyFragment myEventInCompanyFragment = MyEventInCompanyFragment.newInstance();
                myEventInCompanyFragment.setTabChanger(this);
                fList.add(myEventInCompanyFragment);
                fList.add(CompanyEventFragment.newInstance());
                break;
            case AppContract.APP_SEVERELY_ONE_EVENT:
                MyEventInCompanyFragment myEventInCompanySaverely = MyEventInCompanyFragment.newInstance();
                myEventInCompanySaverely.setTabChanger(this);
                fList.add(myEventInCompanySaverely);
                break;
            default:
                MyEventList myEventList = MyEventList.newInstance();
                myEventList.setTabChanger(this);
                fList.add(myEventList);
                fList.add(RecommendEventList.newInstance());
                fList.add(FriendsEventList.newInstance());
                break;
        }
        initViewers(fList);
        // Copying into a raw ArrayList lets a List of HomeEventListFragment be passed where a List
        // of Fragment is expected, which the generic types would not allow directly.
        return new ArrayList<>(fList);
    }

    private void initViewers(List<HomeEventListFragment> fragments) {
        if (eventViewerList == null)
            eventViewerList = new ArrayList<>();
        for (HomeEventListFragment fragment : fragments) {
            fragment.setEventsObserver(eventsObserver);
            eventViewerList.add(fragment);
        }
    }

    @Override
    public void showEvents(final EventBuffer eventBuffer) {
        // The isAdded check avoids a null activity after detaching. Posting to the UI thread lets
        // callers on worker threads update the pages.
        if (isAdded())
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (IEventViewer eventViewer : eventViewerList) {
                        eventViewer.showEvents(eventBuffer);
                    }
                }
            });


    }

    @Override
    public void errorLoading() {
        if (isAdded())
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (IEventViewer eventViewer : eventViewerList) {
                        eventViewer.errorLoading();
                    }
                }
            });

    }


    @Override
    public void updateEvents() {
        if (isAdded())
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (IEventViewer eventViewer : eventViewerList) {
                    eventViewer.updateEvents();
                }
            }
        });
    }

    @Override
    public void searchEvents(final EventBuffer eventBuffer) {
        if (isAdded())
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (IEventViewer eventViewer : eventViewerList) {
                    eventViewer.searchEvents(eventBuffer);
                }
            }
        });
    }

    public void setEventsObserver(IEventsObserver eventsObserver) {
        this.eventsObserver = eventsObserver;
    }


    /**
     * Pager position maps straight to the list index, so position 1 is the second page created in
     * getFragments.
     */
    private class EventTabsAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        EventTabsAdapter(FragmentManager fm, List<Fragment> fragments) {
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

    /**
     * tabId is a pager position, so setTab(0) shows the first page. The null check covers a call
     * that arrives before the view exists.
     */
    @Override
    public void setTab(final int tabId) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mViewPager != null)
                    mViewPager.setCurrentItem(tabId);
            }
        });

    }
}
