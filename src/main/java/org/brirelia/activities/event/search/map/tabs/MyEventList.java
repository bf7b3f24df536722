/*
 * Lists the user's own events. It reads the cached copy from the database on a worker thread and,
 * when OnlineUtil reports a connection, also requests fresh events with MyEventRequest. Responses
 * are parsed on the thread pool and, like database rows, go into setEventsInList. Swipe refresh
 * and updateEvents choose between download and cache by connectivity. updateEvents skips the
 * reload while the event filter preference is on. On auth or parse failures, both the adapter and
 * all stored rows marked is_my are cleared.
 */
package org.brirelia.activities.event.search.map.tabs;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.async.query.EventBuffer;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.event.EventProxy;
import org.brirelia.event.api.MyEventRequest;
import org.brirelia.event.thread_utils.GetMyEventsFromDbRunnable;
import org.brirelia.event.thread_utils.ParseEventResultRunnable;
import org.brirelia.model.Model;
import org.brirelia.taxi.utility.util.OnlineUtil;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.web.params.RestUrls;

public class MyEventList extends HomeEventListFragment
        implements ParseEventResultRunnable.OnMainEventShowResultListener,
        GetMyEventsFromDbRunnable.OnMainThreadShowMyEventResultListener,
        View.OnClickListener {

    TabChanger tabChanger;

    public static MyEventList newInstance() {
        MyEventList myEventList = new MyEventList();
        return myEventList;
    }

    public static MyEventList newInstance(Bundle bundle) {
        MyEventList myEventList = new MyEventList();
        myEventList.setArguments(bundle);
        return myEventList;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The cache is read in both branches, so something shows at once. The download is added
        // only when online, and downloadEvents checks the connection again.
        if (OnlineUtil.isOnline(getActivity())) {
            getCashedEvents();
            downloadEvents();
        } else {
            getCashedEvents();
        }
    }

    @Override
    protected boolean itsMyEvent() {
        return true;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns null at once; the rows are delivered later through showMyEventResult.
     */
    @Override
    protected List<Event> getCashedEvents() {
        ExecutorServiceUtil.getCachedThreadPoolService().submit(
                new GetMyEventsFromDbRunnable(this, getHelper()));
        return null;
    }

    @Override
    public void showEvents(EventBuffer eventBuffer) {

    }

    @Override
    public void errorLoading() {

    }

    /**
     * Offline, the list reloads from the database instead. setEventsInList then stops the spinner,
     * which would otherwise keep turning with no request to end it.
     */
    @Override
    public void onRefresh() {
        if (OnlineUtil.isOnline(getActivity())) {
            downloadEvents();
        } else {
            getCashedEvents();
        }
    }

    /**
     * Shows the swipe spinner only while the progress-bar flag is set. The reload is skipped when
     * the event filter is enabled, but the log line runs in every case.
     */
    @Override
    public void updateEvents() {
        if (isVisibleProgressBar && swipeContainer != null) {
            swipeContainer.setRefreshing(true);
        }
        if (!UserPreferences.getIsEventFilterEnabled()) {
            if (OnlineUtil.isOnline(getActivity())) {
                downloadEvents();
            } else {
                getCashedEvents();
            }
        }
        Log.v("HomeEventListFragment", "MyEventList send REQUEST ");
    }

    @Override
    public void searchEvents(EventBuffer eventBuffer) {

    }

    @Override
    public void showResult(List<Event> events) {
        // Network results are passed as non-cached, so the progress bar is hidden even if the list
        // is empty; the list scrolls to the current date.
        setEventsInList(events, true, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The event at the tapped adapter position is stored in the shared proxy, where the
        // details activity reads it.
        EventProxy eventProxy = (EventProxy) Model.instance().
                getProxy("event.proxy");

        eventProxy.setOpenEvent(adapter.getItem(position));
        Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
        startActivityForResult(intent, 101);
    }

    /**
     * Checks connectivity again, so offline callers queue nothing.
     */
    private void downloadEvents() {
        if (OnlineUtil.isOnline(getActivity())) {
            final JsonArrayRequest request = getJSONArrayRequest();
            RequestQueueUtil.addRequest(getActivity(), request);
        }
    }

    /**
     * Sent as POST. Its tag is the same string MyEventInCompanyFragment uses for its request.
     */
    private JsonArrayRequest getJSONArrayRequest() throws InternalError {
        return new MyEventRequest(
                RestUrls.EVENT_ALL,
                getResponseListener(),
                getErrorListener()) {
            @Override
            public int getMethod() {
                return Request.Method.POST;
            }

            @Override
            public Object getTag() {
                return "EventsFragment.LoadEvents";
            }
        };
    }

    private Response.Listener<JSONArray> getResponseListener() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(final JSONArray response) {
                // Parsing runs on the thread pool, and showResult gets the list. The refresh
                // spinner stops before parsing ends.
                ExecutorServiceUtil.getCachedThreadPoolService().submit(
                        new ParseEventResultRunnable(MyEventList.this, getActivity(),
                                response, true));
                removeRefresh();
            }
        };
    }

    /**
     * NoConnectionError is excluded from the first branch because Volley makes it a NetworkError;
     * the later branch can then show the offline toast. An error matching no branch only hides the
     * progress bar.
     */
    @Override
    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setVisibilityProgressBar(false);
                if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
                    updateEmptyView(eventList);
                    removeRefresh();
                } else if (error instanceof ServerError) {
                    updateEmptyView(eventList);
                    removeRefresh();
                } else if (error instanceof AuthFailureError) {
                    // Clearing the adapter first means updateEmptyView(null) finds it empty and
                    // shows "no results".
                    clearMyEvents();
                    updateEmptyView(null);
                    removeRefresh();
                } else if (error instanceof ParseError) {
                    clearMyEvents();
                    updateEmptyView(null);
                    removeRefresh();
                } else if (error instanceof NoConnectionError) {
                    updateEmptyView(eventList);
                    removeRefresh();
                    if (isAdded())
                        Toast.makeText(getContext(), getResources().getString(R.string.err_oops_looks_like_we_are_offline), Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    updateEmptyView(eventList);
                    removeRefresh();
                    Toast.makeText(getContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Empties the adapter so the list clears right away. It then loads every row with is_my true
     * and deletes those rows in one batch. SQL errors are only printed, which leaves the stored
     * rows in place.
     */
    private void clearMyEvents() {
        if (adapter != null) {
            adapter.clear();
        }
        try {
            Dao<Event, Integer> eventDao = getHelper().getDao(Event.class);
            QueryBuilder<Event, Integer> queryBuilder = eventDao.queryBuilder();
            eventDao.delete(queryBuilder.where().eq("is_my", true).query());
            queryBuilder.reset();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMyEventResult(Cursor cursor) {

    }

    @Override
    public void showMyEventResult(List<Event> eventList) {
        // Marked as cached, so an empty database keeps the progress bar visible while a download
        // may still arrive.
        setEventsInList(eventList, true, true);
    }

    public void setTabChanger(TabChanger tabChanger) {
        this.tabChanger = tabChanger;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
