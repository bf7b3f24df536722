/*
 * Lists the speakers of the event currently open in the event proxy. It shows what the local
 * database holds and refreshes it from the server. onCreate sets the action bar title and queues a
 * SpeakersRequest. The response fills the adapter at once and passes the speakers to
 * SaveSpeakersToDbRunnable, with this fragment registered as its OnRefreshFragment so onRefresh
 * can reload the list from the database. initList queries the speakers flagged as speakers for the
 * event and attaches each one's schedule entries. Tapping a speaker who has details opens
 * EventSpeakerDetails on the back stack, and onStop restores the earlier action bar title.
 */
package org.brirelia.activities.event.search.map.tabs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.event.fragment.EventSpeakerDetails;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;
import org.brirelia.activities.event.search.map.adapter.EventSpeakersAdapter;
import org.brirelia.activities.event.search.map.api.SpeakersRequest;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.activities.event.utils.SaveSpeakersToDbRunnable;
import org.brirelia.event.EventProxy;
import org.brirelia.schedule.api.ScheduleEvents;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.EventProxyUtil;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;

public class EventSpeakersFragment extends Fragment implements EventSpeakersAdapter.OnItemClickListener, OnRefreshFragment {

    private EventSpeakersAdapter mEventSpeakersAdapter;

    /**
     * Filled on demand from the proxy's open event by initActionBar, onCreate or the response
     * listener. initList reads the proxy itself instead of this field.
     */
    private Event event;

    /**
     * Title shown before this screen took over the action bar, put back by reInitActionBar.
     */
    private CharSequence mPreviousTitle;


    public static final String FRAGMENT_TAG = EventSpeakersFragment.class.getSimpleName();

    /**
     * Bundle key under which the tapped speaker is passed as a Parcelable to EventSpeakerDetails.
     */
    public static final String SPEAKER_DETAILS_KEY = "speaker_details_key";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        // initActionBar has already filled the event when there is an action bar; this covers the
        // case where there is none.
        if (event == null) {
            EventProxy eventProxy = EventProxyUtil.getEventProxy();
            event = eventProxy.getOpenEvent();
        }
        // With no open event, no request is sent and only database content can appear.
        if (event != null) {
            SpeakersRequest speakersRequest = new SpeakersRequest(String.valueOf(event.getEventId()), getSuccessSpeakersListener(), getErrorListener());
            RequestQueueUtil.addRequest(getActivity(), speakersRequest);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_speakers, container, false);
        // initList runs right after the adapter is attached, so stored speakers show before the
        // network reply arrives.
        RecyclerView eventSpeakersRecyclerView = view.findViewById(R.id.eventSpeakersRecyclerView);
        mEventSpeakersAdapter = new EventSpeakersAdapter(getActivity());
        mEventSpeakersAdapter.setOnItemClickListener(this);
        eventSpeakersRecyclerView.setAdapter(mEventSpeakersAdapter);
        eventSpeakersRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        initList();
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        reInitActionBar();
    }

    private Response.Listener<JSONArray> getSuccessSpeakersListener() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.e(EventSpeakersFragment.this.getTag(), "response : " + response);
                // A null or empty array changes nothing: the adapter keeps its list and nothing is
                // saved.
                if (response != null && response.length() != 0) {
                    // The TypeToken keeps the element type so Gson builds CheckInPeopleResponse
                    // objects rather than plain maps.
                    List<CheckInPeopleResponse> speakerList = GsonUtils.getGson().fromJson(response.toString(), new TypeToken<List<CheckInPeopleResponse>>() {
                    }.getType());
                    // These speakers are shown without schedule entries. The saving runnable is
                    // then handed this fragment so it can call onRefresh, which reloads them from
                    // the database with schedules attached.
                    mEventSpeakersAdapter.setSpeakerList(speakerList);

                    if (event == null) {
                        EventProxy eventProxy = EventProxyUtil.getEventProxy();
                        event = eventProxy.getOpenEvent();
                    }
                    SaveSpeakersToDbRunnable runnable = new SaveSpeakersToDbRunnable(getActivity(), speakerList, event.getEventId());
                    runnable.setOnRefreshFragment(EventSpeakersFragment.this);
                    ExecutorServiceUtil.getCachedThreadPoolService().submit(runnable);
                }
            }
        };
    }

    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are dropped once the fragment is detached or when they carry no message.
                // The toast below appears only for a host-name lookup failure.
                if (!isAdded() || error == null || error.getMessage() == null) {
                    return;
                }
                L.d(error.getMessage());
                if (!TextUtils.isEmpty(error.getMessage()) && error.getMessage().contains("No address associated with hostname")) {
                    Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                }
                error.getStackTrace();
                error.printStackTrace();
            }
        };
    }

    @Override
    public void itemClick(CheckInPeopleResponse speaker) {
        // A speaker with neither a description nor schedule entries gets a toast instead of the
        // details screen.
        if (speaker != null) {
            if (!isInfoFieldsEmpty(speaker)) {
                Bundle bundle = new Bundle();
                bundle.putParcelable(SPEAKER_DETAILS_KEY, speaker);
                replaceFragment(bundle);
            } else {
                Toast.makeText(getContext(), R.string.no_speakers_details, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void replaceFragment(Bundle bundle) {
        EventSpeakerDetails fragment = new EventSpeakerDetails();
        fragment.setArguments(bundle);
        // Replaces whatever sits in fragmentContainer, under the class name as both tag and
        // back-stack name, so pressing back returns to this list. The four animations are for
        // enter, exit, pop enter and pop exit.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim, R.anim.pop_enter_anim, R.anim.pop_exit_anim);
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.replace(R.id.fragmentContainer, fragment, fragment.getClass().getName());
        transaction.commit();
    }

    private boolean isInfoFieldsEmpty(CheckInPeopleResponse speaker) {
        boolean descriptionIsEmpty = TextUtils.isEmpty(speaker.getDescription());
        boolean isEmptySchedule = speaker.getScheduleThemeList() == null || speaker.getScheduleThemeList().size() <= 0;
        // True only when both are empty. An empty description with a null schedule list gives
        // true, while any description gives false.
        return descriptionIsEmpty && isEmptySchedule;
    }

    private void initActionBar() {
        // The cast requires the host activity to be an AppCompatActivity.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            mPreviousTitle = actionBar.getTitle();
            if (event == null) {
                EventProxy eventProxy = EventProxyUtil.getEventProxy();
                event = eventProxy.getOpenEvent();
            }
            actionBar.setTitle(getString(R.string.event_action_title_speakers));
        }
    }

    private void reInitActionBar() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // An empty or null saved title is not restored, so the speakers title stays in that case.
        if (actionBar != null && !TextUtils.isEmpty(mPreviousTitle))
            actionBar.setTitle(mPreviousTitle);
    }

    @Override
    public void onRefresh() {
        initList();
    }

    private void initList() {
        EventProxy eventProxy = EventProxyUtil.getEventProxy();
        Event event = eventProxy.getOpenEvent();
        if (event != null) {
            // Every getHelper must be matched by releaseHelper, which the finally block does even
            // when a query throws.
            DatabaseHelper helper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
            try {
                // Selects rows for this event whose is_speaker column is 1.
                List<CheckInPeopleResponse> speakerList = helper.getDao(CheckInPeopleResponse.class).queryBuilder()
                        .where().eq("event_id", event.getEventId()).and().eq("is_speaker", 1)
                        .query();

                // An empty result, or a call before onCreateView has created the adapter, leaves
                // the displayed list unchanged rather than clearing it.
                if (mEventSpeakersAdapter != null && speakerList.size() != 0) {

                    for (CheckInPeopleResponse speaker : speakerList) {
                        // One query per speaker, matching schedule rows on both event_id and
                        // speaker_id.
                        List<ScheduleEvents> scheduleEventList = helper.getDao(ScheduleEvents.class).queryBuilder()
                                .where().eq("event_id", event.getEventId()).and()
                                .eq("speaker_id", speaker.getId()).query();

                        if (scheduleEventList != null && scheduleEventList.size() > 0) {
                            speaker.setScheduleThemeList(scheduleEventList);
                        }
                    }

                    mEventSpeakersAdapter.setSpeakerList(speakerList);
                }
            } catch (SQLException e) {
                // On a database error the exception is logged and the list keeps its previous
                // contents.
                L.e(e.toString());
            } finally {
                OpenHelperManager.releaseHelper();
            }
        }
    }
}
