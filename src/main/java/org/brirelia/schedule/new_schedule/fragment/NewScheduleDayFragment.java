/*
 * Shows one hall's sessions for a day as a list ordered by start time, and lets the user mark
 * sessions as favourites or open their details. onCreate reads the events from the arguments, and
 * onViewCreated calls initLoading. initLoading sorts them once into mListEvents and has initView
 * bind them to a ScheduleAdapter, or shows the no-content layout. A star click sends a favourite
 * request, and only its success handler changes the flag, stores it and redraws the star. A
 * receiver kept for the fragment's whole life calls onRefresh, which rereads stored flags and
 * redraws the list.
 */
package org.brirelia.schedule.new_schedule.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.collect.ComparisonChain;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.api.ScheduleFavoriteRequest;
import org.brirelia.activities.event.entity.Speaker;
import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;
import org.brirelia.schedule.EventDetailsScheduleActivity;
import org.brirelia.schedule.api.ScheduleEvent;
import org.brirelia.schedule.new_schedule.adapter.ScheduleAdapter;
import org.brirelia.schedule.new_schedule.adapter.ScheduleSpeakerAdapter;
import org.brirelia.schedule.receiver.UpdateFavoriteReceiver;
import org.brirelia.taxi.utility.util.RequestQueueUtil;

public class NewScheduleDayFragment extends Fragment implements ScheduleAdapter.OnClick, ScheduleSpeakerAdapter.OnItemClickListener, OnRefreshFragment {
    public static final String EVENT_ID = "EVENT_ID";
    public static final String DAY = "DAY";
    public static final String POSITION = "POSITION";
    public static final String THREAD = "THREAD";
    public static final String EVENTS = "TEST";
    private long eventId;
    private long dayId;
    private ScheduleAdapter mAdapter;
    private int position;
    private List<ScheduleEvent> mListEvents;
    private UpdateFavoriteReceiver mUpdateFavoriteReceiver;
    /**
     * Only broadcasts carrying UpdateFavoriteReceiver.ACTION_UPDATE reach the receiver.
     */
    private IntentFilter mIntentFilter = new IntentFilter(UpdateFavoriteReceiver.ACTION_UPDATE);
    private String thread;
    private List<ScheduleEvent> scheduleEvent;


    /**
     * The events go under the EVENTS key. onCreate reads them back from the arguments, not from
     * saved state.
     */
    public static NewScheduleDayFragment newInstance(long eventId, String thread, long dayId, int position, ArrayList<ScheduleEvent> scheduleEvent) {
        NewScheduleDayFragment fragment = new NewScheduleDayFragment();
        Bundle args = new Bundle();
        args.putLong(EVENT_ID, eventId);
        args.putParcelableArrayList(EVENTS, scheduleEvent);
        args.putLong(DAY, dayId);
        args.putInt(POSITION, position);
        args.putString(THREAD, thread);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores no events, thread or position. With no events, initLoading finds scheduleEvent null,
     * hides the loading layout and shows the no-content layout.
     */
    public static NewScheduleDayFragment newInstance(long eventId, long dayId) {
        NewScheduleDayFragment fragment = new NewScheduleDayFragment();
        Bundle args = new Bundle();
        args.putLong(EVENT_ID, eventId);
        args.putLong(DAY, dayId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUpdateFavoriteReceiver = new UpdateFavoriteReceiver();
        mUpdateFavoriteReceiver.setOnRefreshListener(this);
        // Registered here and unregistered in onDestroy, so broadcasts arrive for the fragment's
        // whole life, even while its view is gone. onRefresh checks for the adapter and the list
        // before doing any work.
        getActivity().registerReceiver(mUpdateFavoriteReceiver, mIntentFilter);
        Bundle bundle = getArguments();
        if (bundle != null) {
            eventId = bundle.getLong(EVENT_ID, 0);
            dayId = bundle.getLong(DAY, 0);
            // Missing keys give 0, an empty thread and, for the events, null, which initLoading
            // treats as no content.
            thread = bundle.getString(THREAD, "");
            position = bundle.getInt(POSITION, 0);
            scheduleEvent = bundle.getParcelableArrayList(EVENTS);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mUpdateFavoriteReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Only the ids, position and thread are saved, not the events. After recreation, onCreate
        // takes the events again from the arguments.
        bundle.putLong(EVENT_ID, this.eventId);
        bundle.putLong(DAY, this.dayId);
        bundle.putInt(POSITION, this.position);
        bundle.putString(THREAD, this.thread);
        super.onSaveInstanceState(bundle);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_fragment_schedule_day, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGoogleAnalytics();
        initLoading(getView());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onViewCreated, so initLoading has already used the values read in
        // onCreate. The values set here are the ones that later clicks put into the detail
        // intents.
        if (savedInstanceState != null) {
            eventId = savedInstanceState.getLong(EVENT_ID);
            dayId = savedInstanceState.getLong(DAY);
            thread = savedInstanceState.getString(THREAD);
            position = savedInstanceState.getInt(POSITION);
        } else {
            Bundle bundle = getArguments();
            eventId = bundle.getLong(EVENT_ID);
            dayId = bundle.getLong(DAY);
            thread = bundle.getString(THREAD);
            position = bundle.getInt(POSITION);
        }

    }

    private void initGoogleAnalytics() {
        String trackingId = getResources().getString(R.string.ga_trackingId);
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(trackingId);
        tracker.setScreenName("NewScheduleDayFragment");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("Schedule Day Fragment")
                .build());
    }

    private void initLoading(final View view) {

        if (getActivity() != null) {

            // When the arguments held events, they are sorted only while mListEvents is still
            // null, so a new view for the same fragment reuses the list sorted the first time.
            // sortEvents sorts in place, which makes mListEvents and scheduleEvent the same list
            // object.
            if (scheduleEvent != null && scheduleEvent.size() > 0) {
                if (mListEvents == null) {
                    mListEvents = sortEvents(scheduleEvent);
                }
                if (mListEvents != null && mListEvents.size() > 0) {
                    initView();
                } else {
                    view.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                    view.findViewById(R.id.layoutNoContent).setVisibility(View.VISIBLE);
                }
            } else {
                // With no events from the arguments, an already loaded list skips both calls. The
                // no-content layout shows only when nothing is loaded and scheduleEvent is null or
                // holds no more than position items. The loading layout is hidden in every case of
                // this branch.
                if (mListEvents == null || mListEvents.size() == 0) {
                    if (scheduleEvent != null && scheduleEvent.size() > position) {
                        mListEvents = sortEvents(scheduleEvent);
                        initView();
                    } else {
                        view.findViewById(R.id.layoutNoContent).setVisibility(View.VISIBLE);
                    }
                }
                view.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each call builds a new adapter from mListEvents, replaces the list's adapter and hides the
     * loading and no-content layouts. It does nothing when the fragment has no view.
     */
    private void initView() {
        if (getView() == null) {
            return;
        }
        getView().findViewById(R.id.layoutLoading).setVisibility(View.GONE);
        final ListView scheduleListView = (ListView) getView().findViewById(R.id.scheduleListView);
        mAdapter = new ScheduleAdapter(getActivity(), false, this);
        if (mListEvents != null && mListEvents.size() != 0) {
            mAdapter.addAll(mListEvents);
        }
        mAdapter.setOnClick(this);
        scheduleListView.setAdapter(mAdapter);
        getView().findViewById(R.id.layoutNoContent).setVisibility(View.GONE);
    }

    @Override
    public void click(View view, ScheduleEvent scheduleEvent) {
        // Dispatches on the id of the clicked child: the star toggles the favourite, the data
        // container or the speaker list opens the session's details, and any other id is ignored.
        switch (view.getId()) {
            case R.id.favoriteImageView : {
                // DELETE removes the event from favorites, POST adds it
                int action = scheduleEvent.isFavorite() ? Request.Method.DELETE : Request.Method.POST;
                // The request names the session by its id as a string. The success listener
                // receives 1 for POST and 0 for DELETE.
                ScheduleFavoriteRequest sche = new ScheduleFavoriteRequest(action, String.valueOf(scheduleEvent.getId()),
                        getSuccessListener(scheduleEvent, (ImageView) view, action == Request.Method.POST ? 1 : 0), getErrorListener());
                // The flag is set and stored only when the server accepts the change, so the
                // star, the database and the server agree. For example, a non-favorite sends POST,
                // becomes favorite, and gets the filled star.
                RequestQueueUtil.addRequest(getActivity(), sche);
                break;
            }

            case R.id.scheduleSpeakerRecycleView:
            case R.id.scheduleDataContainer: {
                // The details screen receives the event id, the day id and the session id;
                // itemClick sends the same three extras using a speaker's session id.
                Intent intent = new Intent(getActivity(), EventDetailsScheduleActivity.class);
                intent.putExtra("extra.event.id", eventId);
                intent.putExtra("extra.day.id", dayId);
                intent.putExtra("extra.id", scheduleEvent.getId());
                startActivity(intent);
                break;
            }


            default: {
            }
        }

    }

    /**
     * Sets the favorite flag to the requested state, then writes the event to the database,
     * updating the row with the same id or creating one. A SQLException is only printed, and the
     * in-memory flag stays set.
     */
    private void updateDB(ScheduleEvent scheduleEvent, int favorite) {
        scheduleEvent.setFavorite(favorite);
        DatabaseHelper helper = OpenHelperManager.getHelper(getContext(), DatabaseHelper.class);
        try {
            Dao<ScheduleEvent, Integer> scheduleEventDao = helper.getDao(ScheduleEvent.class);
            // The lookup by the id column only chooses between update and create. The object
            // written is always the in-memory event.
            ScheduleEvent item = scheduleEventDao.queryBuilder().where().eq("id", scheduleEvent.getId()).queryForFirst();
            if (item != null) {
                scheduleEventDao.update(scheduleEvent);
            } else {
                scheduleEventDao.create(scheduleEvent);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Each getHelper is paired with a releaseHelper here, whether the queries succeeded or
            // threw.
            OpenHelperManager.releaseHelper();
        }
    }

    private Response.Listener<JSONObject> getSuccessListener(final ScheduleEvent eventAgenda, final ImageView imageView, final int favorite) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Runs only on a successful response, so a failed request leaves the flag, the
                // database row and the star as they were.
                updateDB(eventAgenda, favorite);
                // Draws the icon from the flag as set by updateDB.
                if (eventAgenda.isFavorite()) {
                    imageView.setImageResource(R.drawable.ic_star_favorite);
                } else {
                    imageView.setImageResource(R.drawable.ic_not_favorite_star);
                }
            }
        };
    }

    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only an error with a response body is logged. Errors without a network response,
                // such as a timeout, are dropped without a log line.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    Log.e(NewScheduleDayFragment.class.getSimpleName(), "getErrorListener : " + new String(error.networkResponse.data));
                }
            }
        };
    }

    @Override
    public void itemClick(Speaker speaker) {
        Intent intent = new Intent(getActivity(), EventDetailsScheduleActivity.class);
        intent.putExtra("extra.event.id", eventId);
        intent.putExtra("extra.day.id", dayId);
        intent.putExtra("extra.id", speaker.getSessionId());
        startActivity(intent);
    }

    /**
     * Sorts the given list in place and returns it, so the caller's list is reordered too.
     */
    private List<ScheduleEvent> sortEvents(List<ScheduleEvent> eventList) {
        Collections.sort(eventList, getComparatorByStart());
        return eventList;
    }

    /**
     * A session's favourite mark was saved on another screen, so the marks are read again.
     */
    @Override
    public void onRefresh() {
        // Until initView has bound a list there is nothing to refresh, so the broadcast is
        // ignored.
        if (mAdapter == null || mListEvents == null) {
            return;
        }
        DatabaseHelper helper = OpenHelperManager.getHelper(getContext(), DatabaseHelper.class);
        try {
            Dao<ScheduleEvent, Integer> scheduleEventDao = helper.getDao(ScheduleEvent.class);
            // Runs one query per listed event, and an event with no stored row keeps its current
            // flag. The first SQLException ends the loop, so later events keep their flags.
            for (ScheduleEvent event : mListEvents) {
                ScheduleEvent stored = scheduleEventDao.queryBuilder().where().eq("id", event.getId()).queryForFirst();
                if (stored != null) {
                    event.setFavorite(stored.isFavorite() ? 1 : 0);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            OpenHelperManager.releaseHelper();
        }
        // Runs after the helper is released, even when a query failed, so the list redraws with
        // whichever flags were updated.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * With a single link, the chain returns byStartTime's result unchanged. Equal start times
     * compare as 0, and Collections.sort is stable, so such events keep their incoming order.
     */
    private Comparator<ScheduleEvent> getComparatorByStart() {
        return new Comparator<ScheduleEvent>() {
            @Override
            public int compare(ScheduleEvent lhs, ScheduleEvent rhs) {
                return ComparisonChain.start()
                        .compare(lhs, rhs, byStartTime)
                        .result();
            }
        };
    }

    private Comparator byStartTime = new Comparator<ScheduleEvent>() {
        @Override
        public int compare(ScheduleEvent lhs, ScheduleEvent rhs) {
            long start1 = lhs.getStartDate();
            long start2 = rhs.getStartDate();
            // Compares the longs directly instead of subtracting them, which would need a cast to
            // int. For starts 100 and 200 the result is -1, so the earlier event comes first.
            return start1 < start2 ? -1 : start1 > start2 ? 1 : 0;
        }
    };
}
