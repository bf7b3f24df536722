/*
 * Shows one day of an event's schedule as swipeable tabs, one per hall. The factory puts the day
 * and event ids into the arguments, onCreate reads them back, and onCreateView starts a database
 * task for that day. When the day arrives, initViewPager turns its per-hall event lists into hall
 * headers and drops lists that cannot make a tab. It sorts headers and lists the same way and
 * gives both to a pager adapter tied to the sliding tab strip. Each view creation also sends one
 * open-screen hit to analytics.
 */
package org.brirelia.schedule.new_schedule.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.brirelia.R;
import org.brirelia.schedule.EventDay;
import org.brirelia.schedule.Hall;
import org.brirelia.schedule.api.LoadScheduleDayFromDBTask;
import org.brirelia.schedule.api.ScheduleEvent;
import org.brirelia.schedule.new_schedule.adapter.ScheduleViewPagerAdapter;
import org.brirelia.taxi.view.SlidingTabLayout;

public class NewEventScheduleTabFragment extends Fragment {
    public static final String DAY_ID = "DAY_ID";
    public static final String EVENT_ID = "EVENT_ID";

    private long eventId;
    private int dayId;

    /**
     * The ids travel in the arguments bundle, which the framework keeps when it recreates the
     * fragment, and onCreate reads them back from there.
     */
    public static NewEventScheduleTabFragment getInstance(int dayId, long eventId) {
        NewEventScheduleTabFragment taxiFragmentTabFragment = new NewEventScheduleTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(DAY_ID, dayId);
        bundle.putLong(EVENT_ID, eventId);
        taxiFragmentTabFragment.setArguments(bundle);
        return taxiFragmentTabFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key leaves 0, and the load task in onCreateView is then built with 0.
            dayId = bundle.getInt(DAY_ID, 0);
            eventId = bundle.getLong(EVENT_ID, 0);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_main_tab, container, false);

        // The loaded day is applied through the view made here: the post defers pager setup until
        // the view is attached, so a result that comes back before onCreateView returns is kept,
        // and one for a view that is gone is dropped.
        LoadScheduleDayFromDBTask loadScheduleTask = new LoadScheduleDayFromDBTask(getActivity(), eventId, dayId) {
            @Override
            protected void onResult(EventDay result) {
                final View viewPost = view;

                if (viewPost != null) {
                    viewPost.post(new Runnable() {
                        @Override
                        public void run() {
                            initViewPager(view, result.getListEvents());
                        }
                    });
                }
            }
        };
        loadScheduleTask.execute();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGoogleAnalytics();
    }

    private void initGoogleAnalytics() {
        String trackingId = getResources().getString(R.string.ga_trackingId);
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(trackingId);
        tracker.setScreenName("NewEventScheduleTabFragment");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("Event Schedule Fragment")
                .build());
    }

    /**
     * Order matters here: getTitle runs first because it removes empty lists from listEvents, and
     * the list sort reads get(0) of every list. getTitle emits halls in list order, and both sorts
     * are stable and use the same key, the sort value of each list's first event, so the i-th tab
     * stays paired with the i-th page. For example, lists whose first events have sort 3, 1, 2
     * become tabs and pages in the order 1, 2, 3.
     */
    private void initViewPager(View view, List<List<ScheduleEvent>> listEvents) {
        List<Hall> tabNames = getTitle(listEvents);

        // No hall means getTitle removed every list, so the method stops before any adapter is set
        // and the pager stays empty.
        if (tabNames.size() == 0) {
            return;
        }
        sortSchedule(tabNames);

        sortEventsList(listEvents);

        ScheduleViewPagerAdapter adapter = new ScheduleViewPagerAdapter(getChildFragmentManager(), eventId, tabNames, listEvents);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.tabs);
        // Every position gets the same blue indicator.
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.blue);
            }
        });

        // Keeps two pages on each side of the current one in memory.
        viewPager.setOffscreenPageLimit(2);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setViewPager(viewPager);
    }

    /**
     * Sorts the outer list in place by the sort value of each inner list's first element, so every
     * inner list must be non-empty when this runs. The returned list is the same object, and the
     * caller ignores it.
     */
    private List<List<ScheduleEvent>> sortEventsList(List<List<ScheduleEvent>> eventList) {
        Collections.sort(eventList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                List<ScheduleEvent> p1 = (List<ScheduleEvent>) lhs;
                List<ScheduleEvent> p2 = (List<ScheduleEvent>) rhs;
                return p1.get(0).getSort() - p2.get(0).getSort();
            }

        });
        return eventList;
    }

    /*
     * Builds the tab headers (halls) from the first event of every non-empty list
     * that has a thread name, and drops the other lists so that pages match tabs.
     */
    private List<Hall> getTitle(List<List<ScheduleEvent>> listEvents) {
        List<Hall> tabsNames = new ArrayList<>();
        for (Iterator<List<ScheduleEvent>> iterator = listEvents.iterator(); iterator.hasNext(); ) {
            List<ScheduleEvent> eventsList = iterator.next();
            // A list is dropped when it is null, empty, or its first event has a null or empty
            // thread name. Removal goes through the iterator so the loop can keep walking the list
            // it changes.
            if (eventsList == null || eventsList.size() == 0 || TextUtils.isEmpty(eventsList.get(0).getThread())) {
                iterator.remove();
                continue;
            }
            Hall hall = new Hall();

            // Day, name and sort all come from the list's first event only.
            hall.setDay(eventsList.get(0).getDayId());
            hall.setHallName(eventsList.get(0).getThread());
            hall.setSort(eventsList.get(0).getSort());

            tabsNames.add(hall);
        }
        return tabsNames;
    }

    /**
     * Sorts halls in place by ascending sort value, the same key sortEventsList uses.
     */
    private List<Hall> sortSchedule(List<Hall> schedules) {
        Collections.sort(schedules, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                Hall p1 = (Hall) lhs;
                Hall p2 = (Hall) rhs;
                return p1.getSort() - p2.getSort();
            }

        });
        return schedules;
    }
}
