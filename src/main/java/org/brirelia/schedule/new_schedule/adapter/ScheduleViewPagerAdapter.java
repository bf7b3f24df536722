package org.brirelia.schedule.new_schedule.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.schedule.Hall;
import org.brirelia.schedule.api.ScheduleEvent;
import org.brirelia.schedule.new_schedule.fragment.NewScheduleDayFragment;

public class ScheduleViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<Hall> halls;
    private long mEventId;

    List<List<ScheduleEvent>> scheduleEvents;

    public ScheduleViewPagerAdapter(FragmentManager fm, long eventId, List<Hall> halls, List<List<ScheduleEvent>> scheduleEvents) {
        super(fm);

        mEventId = eventId;

        this.halls = halls;
        this.scheduleEvents = scheduleEvents;
    }

    @Override
    public Fragment getItem(int position) {
        // Passes a new ArrayList copy, so each fragment gets its own list object and not the
        // shared inner list.
        return NewScheduleDayFragment.newInstance(mEventId, halls.get(position).getHallName(),
                halls.get(position).getDay(), position, new ArrayList<>(scheduleEvents.get(position)));
    }

    @Override
    public int getCount() {
        // Null halls give zero pages.
        return halls != null ? halls.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return halls.get(position).getHallName();
    }

    @Override
    public Parcelable saveState() {
        // Returning null keeps no saved page state, so FragmentStatePagerAdapter rebuilds pages
        // through getItem after a restore.
        return null;
    }
}
