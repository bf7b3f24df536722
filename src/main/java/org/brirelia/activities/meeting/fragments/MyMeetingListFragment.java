/*
 * Hosts a swipeable tab pager of meeting lists: all, sent by me, sent to me and past, plus a fifth
 * QR tab unless the app flavor is the single-event one. onViewCreated runs init, which fixes a
 * default date range, builds the child MyMeetingFragments with that range, sets the titles and the
 * pager, and then starts LoadUserTimePlanTask. When that task returns, its meetings go into the
 * "meeting.proxy" proxy and the pager is rebuilt so the children query again. Picking a date
 * narrows the range to that day and rebuilds the children and the pager, and updateList repeats
 * the whole init.
 */
package org.brirelia.activities.meeting.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.brirelia.R;
import org.brirelia.activities.meeting.MeetingProxy;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.activities.meeting.api.LoadUserTimePlanTask;
import org.brirelia.activities.meeting.interfaces.UpdateListListener;
import org.brirelia.model.Model;
import org.brirelia.taxi.dialog.DatePickerDialog;
import org.brirelia.taxi.view.SlidingTabLayout;
import org.brirelia.utils.AppContract;
import org.brirelia.utils.DateUtils;
import org.brirelia.utils.L;

public class MyMeetingListFragment extends Fragment
        implements DatePickerDialog.OnDatePickListener, UpdateListListener {

    public static final String TAG = MyMeetingListFragment.class.getSimpleName();
    private long startDate, endDate, eventId;
    private boolean onlyEventsMeetings = false;
    private List<String> tabsTitle;
    private MyMeetingFragment allMeetingList, ownerMeetingList, meetingList, pastMeetingsList;
    private FromQrMeetingFragment fromQrMeetingFragment;
    /**
     * Raised on each initFragment and used as the base of the adapter's item ids.
     * FragmentPagerAdapter finds existing fragments by id, so a new base stops it from reusing the
     * children built for an older range. For example, generation 1 gives ids 10 to 14 and
     * generation 2 gives 20 to 24, which cannot overlap with at most five tabs.
     */
    private int pagerGeneration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Requires an arguments bundle; without one getArguments() returns null and this throws.
        onlyEventsMeetings = getArguments().getBoolean("key_only_event_meeting");
        eventId = getArguments().getLong("key_event_id");
        return inflater.inflate(R.layout.activity_my_meetings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        String gaTrackingId = getResources().getString(R.string.ga_trackingId);
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(gaTrackingId);
        tracker.setScreenName("MyMeetingListFragment");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("My Meeting List Fragment")
                .build());
    }

    /**
     * Order matters: the children need the dates from initDate, and the adapter built in initPager
     * reads tabsTitle and pagerGeneration. Time 0 is passed to the loader.
     */
    private void init() {
        initDate();
        initFragment();
        initTabs();
        initPager();
        initWidget(0);
    }

    private void initFragment() {
        pagerGeneration++;
        allMeetingList = MyMeetingFragment.newInstance(false, false,
                true, startDate, endDate, onlyEventsMeetings, eventId);
        ownerMeetingList = MyMeetingFragment.newInstance(true, false,
                false, startDate, endDate, onlyEventsMeetings, eventId);
        meetingList = MyMeetingFragment.newInstance(false, false,
                false, startDate, endDate, onlyEventsMeetings, eventId);
        pastMeetingsList = MyMeetingFragment.newInstance(false, true,
                false, startDate, endDate, onlyEventsMeetings, eventId);
        // The QR fragment exists only in this flavor case, matching the extra title in initTabs
        // and the fifth position in getItem.
        if (AppContract.APP_SEVERELY_ONE_EVENT != AppContract.getOneAppFlavorType(getContext())) fromQrMeetingFragment = new FromQrMeetingFragment();
    }

    private void initTabs(){
        tabsTitle = new ArrayList<>();
        tabsTitle.add(getString(R.string.all_meeting).toUpperCase());
        tabsTitle.add(getString(R.string.from_my_to_other).toUpperCase());
        tabsTitle.add(getString(R.string.to_my_from_other).toUpperCase());
        tabsTitle.add(getString(R.string.past_meetings).toUpperCase());
        if (AppContract.APP_SEVERELY_ONE_EVENT != AppContract.getOneAppFlavorType(getContext())) tabsTitle.add(getString(R.string.from_qr).toUpperCase());
    }

    private void initPager() {
        // Does nothing before the view exists; otherwise it builds a new adapter, which also
        // captures the current pagerGeneration.
        View view = getView();
        if (view != null) {
            ViewPager mPager = (ViewPager) view.findViewById(R.id.pager);
            FragmentAdapter mAdapter = new FragmentAdapter(getChildFragmentManager());
            mPager.setAdapter(mAdapter);
            TabPageIndicator mIndicator = (TabPageIndicator) view.findViewById(R.id.indicator);
            mIndicator.setViewPager(mPager);
            SlidingTabLayout tabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
            tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    return getResources().getColor(R.color.blue);
                }
            });
            tabs.setDistributeEvenly(true);
            // Four offscreen pages plus the current one keep all five possible tabs alive.
            mPager.setOffscreenPageLimit(4);

            tabs.setViewPager(mPager);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setSearchDay(Date selectedDate) {
        if (getView() != null) {
            // The picked day is shown in the header text.
            String dateTime = DateUtils.sdf.format(selectedDate);
            TextView textInviteCurrentTime = (TextView) getView().findViewById(R.id.textInviteCurrentTime);
            textInviteCurrentTime.setText(dateTime);
        }
    }

    // Default range: from 120 days before today to 360 days after today (seconds, GMT)
    private void initDate() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The long literal makes the multiply long: 120*24*60*60 = 10,368,000 still fits an int,
        // and multiplying by 1000l gives 10,368,000,000, which is above Integer.MAX_VALUE.
        startDate = (c.getTimeInMillis() - 120 * 24 * 60 * 60 * 1000l) / 1000;
        // endDate starts 23 hours after that midnight before the 360 days are added, so the range
        // ends late on the last day.
        c.add(Calendar.HOUR_OF_DAY, 23);
        endDate = (c.getTimeInMillis() + 360 * 24 * 60 * 60 * 1000l) / 1000;
    }

    @Override
    public void onDatePicked(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        setSearchDay(calendar.getTime());
        long time = calendar.getTimeInMillis() / 1000;
        // The range becomes the picked day: startDate is its 00:00 and endDate is 23 hours later,
        // which is startDate + 82,800 seconds.
        startDate = calendar.getTimeInMillis() / 1000;
        calendar.add(Calendar.HOUR_OF_DAY, 23);
        endDate = calendar.getTimeInMillis() / 1000;
        // The children take their dates only through arguments, so they must be rebuilt with a new
        // generation before the pager is made again.
        initFragment();
        initPager();
        initWidget(time);
    }

    private void initWidget(long time) {
        // Flips to child 2 while the task runs, and each outcome flips back to child 0.
        if (getView() != null) {
            final ViewFlipper viewFlipper = (ViewFlipper) getView().findViewById(R.id.viewFlipperMeeting);
            viewFlipper.setDisplayedChild(2);
            LoadUserTimePlanTask task = new LoadUserTimePlanTask() {
                @Override
                protected void onResult(List<MeetingVO> list) {
                    L.e(list.size() + ": result.size()");
                    MeetingProxy meetingProxy = (MeetingProxy) Model.instance().getProxy("meeting.proxy");
                    meetingProxy.updateMeeting(list);

                    // Once detached, getActivity() may be null, so only the flipper is reset,
                    // posted through its own view.
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initPager();
                                viewFlipper.setDisplayedChild(0);
                            }
                        });
                    } else {
                        viewFlipper.post(new Runnable() {
                            @Override
                            public void run() {
                                viewFlipper.setDisplayedChild(0);
                            }
                        });
                    }
                }

                @Override
                protected void onError(Exception e) {
                    // Nothing is done once the fragment is detached.
                    if (!isAdded()) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewFlipper.setDisplayedChild(0);
                        }
                    });
                }
            };

            task.setTime(time);
            task.execute();
        }
    }

    private class FragmentAdapter extends FragmentPagerAdapter {

        /**
         * Fixed when the adapter is built; onDatePicked keeps the existing titles, so the count
         * still matches.
         */
        private int mCount = tabsTitle.size();
        /**
         * Fixed at construction, so an adapter made by the loader callback without initFragment
         * reuses the current generation's ids.
         */
        private final long mIdBase = 10L * pagerGeneration;

        @Override
        public long getItemId(int position) {
            return mIdBase + position;
        }

        FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return AppContract.APP_SEVERELY_ONE_EVENT==AppContract.getOneAppFlavorType(getContext())?
                    (position == 0 ? allMeetingList : (position == 1 ? ownerMeetingList :
                            (position == 2 ? meetingList : pastMeetingsList))) :
                    (position == 0 ? allMeetingList : (position == 1 ? ownerMeetingList :
                            (position == 2 ? meetingList : (position == 3 ? pastMeetingsList :
                                    fromQrMeetingFragment))));
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabsTitle.get(position);
        }
    }

    @Override
    public void updateList() {
        init();
    }
}
