/*
 * Shows one list of meetings read from the "meeting.proxy" model proxy, with the rows and range
 * chosen by flags and dates passed in the arguments bundle. The host activity must implement
 * OnSelectedListener, which onAttach checks. onCreate then copies the arguments into fields and
 * records the current time in seconds, and onCreateView uses those fields to pick the proxy query.
 * Tapping a row opens MeetingDetailActivity. The accept and decline buttons send a response on a
 * background task, save the new status through the proxy, refresh the adapter and publish 1009 on
 * the application observable.
 */
package org.brirelia.activities.meeting.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Collections;
import java.util.List;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.activities.meeting.MeetingDetailActivity;
import org.brirelia.activities.meeting.MeetingEnum;
import org.brirelia.activities.meeting.MeetingProxy;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.activities.meeting.adapter.MyMeetingAdapter;
import org.brirelia.activities.meeting.interfaces.OnSelectedListener;
import org.brirelia.model.Model;
import org.brirelia.utils.L;

public class MyMeetingFragment extends Fragment implements
        MyMeetingAdapter.OnRowClickListener, MyMeetingAdapter.OnResponseButtonClickListener {

    public static final String TAG = MyMeetingFragment.class.getSimpleName();

    /**
     * Bundle keys written by newInstance and read back in onCreate; the only-event and event-id
     * keys are inline literals, so the same strings must be used in both places.
     */
    public static final String IS_OWNER = "is_owner";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String ALL_MEETING = "all_meeting";
    public static final String IS_PAST_MEETINGS = "is_past_meetings";

    private boolean isOwner;
    private boolean isPastMettings;
    private boolean allMeeting = false;
    private boolean onlyEventsMeetings = false;
    /**
     * startDate and endDate are epoch seconds, the same unit as currentDate, and they bound the
     * proxy queries.
     */
    private long startDate, endDate, eventId;
    private MyMeetingAdapter mAdapter;

    /**
     * Host activity, set in onAttach.
     */
    private OnSelectedListener openMeetingDetaild;
    private long currentDate;

    /**
     * Only IS_OWNER is stored here, so onCreate reads every other flag as false and the dates and
     * eventId as 0.
     */
    public static MyMeetingFragment newInstance(boolean isOwner) {
        MyMeetingFragment meetingFragment = new MyMeetingFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_OWNER, isOwner);
        meetingFragment.setArguments(args);
        return meetingFragment;
    }

    public static MyMeetingFragment newInstance(boolean isOwner, boolean isPastMeetings, boolean allMeeting,
                                                long startDate, long endDate, boolean onlyEventsMeetings, long eventId) {
        MyMeetingFragment meetingFragment = new MyMeetingFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_OWNER, isOwner);
        args.putLong(START_DATE, startDate);
        args.putLong(END_DATE, endDate);
        args.putBoolean(IS_PAST_MEETINGS, isPastMeetings);
        args.putBoolean(ALL_MEETING, allMeeting);
        args.putBoolean("key_only_event_meeting", onlyEventsMeetings);
        args.putLong("key_event_id", eventId);
        meetingFragment.setArguments(args);
        return meetingFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, layout_* attributes on the layout's root are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.my_meeting_fragment, null);
        MeetingProxy proxy = (MeetingProxy) Model.instance().getProxy("meeting.proxy");
        List<MeetingVO> list;
        // allMeeting queries from now to endDate, a non-past list queries the same range as owner
        // or participant, and a past list queries startDate to now; for example
        // isPastMettings=true with startDate S gives getPastMeetingList(S, currentDate, ...).
        if (allMeeting) {
            list = proxy.getPastMeetingList(currentDate, endDate, onlyEventsMeetings, eventId);
        } else if (!isPastMettings) {
            if (isOwner) {
                list = proxy.getOwnerMeetingList(currentDate, endDate, onlyEventsMeetings, eventId);
            } else {
                list = proxy.getMeetingList(currentDate, endDate, onlyEventsMeetings, eventId);
            }
        } else {
            list = proxy.getPastMeetingList(startDate, currentDate, onlyEventsMeetings, eventId);
        }
        // Reverses the returned list in place before the adapter gets it, so rows appear in the
        // opposite of the proxy's order.
        Collections.reverse(list);
        ListView listView = (ListView) view.findViewById(R.id.listViewEvent);
        // Shown by ListView in place of the rows when the adapter has no items.
        listView.setEmptyView(view.findViewById(R.id.empty));
        L.d("startDate: " + startDate);
        L.d("endDate: " + endDate);
        // This fragment serves as both the row listener and the response-button listener.
        mAdapter = new MyMeetingAdapter(getActivity(), list, this
                , this);
        listView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String gaTrackingId = getResources().getString(R.string.ga_trackingId);
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(gaTrackingId);
        tracker.setScreenName("MyMeetingFragment");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("My Meeting Framgent")
                .build());
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        if (activity instanceof OnSelectedListener) {
            openMeetingDetaild = (OnSelectedListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Taken once here in seconds, so the split between upcoming and past lists stays fixed for
        // the fragment's life rather than being recomputed for each view.
        currentDate = (System.currentTimeMillis()) / 1000;

        if (args != null) {
            isOwner = args.getBoolean(IS_OWNER);
            startDate = args.getLong(START_DATE);
            endDate = args.getLong(END_DATE);
            isPastMettings = args.getBoolean(IS_PAST_MEETINGS);
            onlyEventsMeetings = args.getBoolean("key_only_event_meeting");
            allMeeting = args.getBoolean(ALL_MEETING);
            eventId = args.getLong("key_event_id");
        }
    }

    /**
     * onCreate overwrites startDate and endDate from the arguments whenever a bundle exists, so
     * values set here before onCreate are replaced.
     */
    public MyMeetingFragment setStartDate(long startDate) {
        this.startDate = startDate;
        return this;
    }

    public MyMeetingFragment setEndDate(long endDate) {
        this.endDate = endDate;
        return this;
    }

    @Override
    public void rowClick(MeetingVO vo) {
        Intent intent = new Intent(getActivity(), MeetingDetailActivity.class);
        intent.putExtra("position", String.valueOf(vo.getRequestId()));
        getActivity().startActivity(intent);
    }

    @Override
    public void confirm(final MeetingVO meeting) {
        // Sends response code 1 on a background task; the status change and save below run at once
        // on the calling thread without waiting for the send.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                BaseApplication.poster.sendMeetingResponse(String.valueOf(meeting.getRequestId()), 1, "");
                return null;
            }
        }.execute();
        meeting.setStatus(MeetingEnum.DONE);
        saveInvite(meeting);
    }

    /**
     * Same as confirm, but sends code 0 and marks the meeting INGNORE.
     */
    @Override
    public void cancel(final MeetingVO meeting) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                BaseApplication.poster.sendMeetingResponse(String.valueOf(meeting.getRequestId()), 0, "");
                return null;
            }
        }.execute();
        meeting.setStatus(MeetingEnum.INGNORE);
        saveInvite(meeting);
    }

    /**
     * Persists the changed meeting, redraws the list so the row shows its new status, then sets
     * 1009 on the application observable for anything observing it; getActivity() must be non-null
     * here.
     */
    private void saveInvite(MeetingVO meeting) {
        MeetingProxy meetingProxy = (MeetingProxy) Model.instance().getProxy("meeting.proxy");
        meetingProxy.saveMeeting(meeting);
        mAdapter.notifyDataSetChanged();
        ((BaseApplication) getActivity().getApplicationContext()).getObservable().setValue(1009);
    }
}
