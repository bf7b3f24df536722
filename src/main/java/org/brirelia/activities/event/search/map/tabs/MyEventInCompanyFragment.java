/*
 * Lists own events for the companies named in the company_id array resource. It reads the cached
 * events on a worker thread and, at the same time, posts a request for fresh ones.
 * ParseEventResultRunnable parses network responses on the thread pool and reports back through
 * showResult. Database rows come back through showMyEventResult, and both feed setEventsInList.
 * The error listener branches on the Volley error type. It keeps the current list on network,
 * server, connection or timeout failures, and it deletes matching stored events on auth or parse
 * failures.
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
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.brirelia.R;
import org.brirelia.activities.event.async.query.EventBuffer;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.api.CompanyRequest;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.event.EventProxy;
import org.brirelia.event.thread_utils.GetMyEventsFromDbRunnable;
import org.brirelia.event.thread_utils.ParseEventResultRunnable;
import org.brirelia.model.Model;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.web.params.RestUrls;

public class MyEventInCompanyFragment extends HomeEventListFragment
        implements ParseEventResultRunnable.OnMainEventShowResultListener,
        GetMyEventsFromDbRunnable.OnMainThreadShowMyEventResultListener,
        View.OnClickListener {

    TabChanger tabChanger;

    public static MyEventInCompanyFragment newInstance() {
        MyEventInCompanyFragment myEventList = new MyEventInCompanyFragment();
        return myEventList;
    }

    public static MyEventInCompanyFragment newInstance(Bundle bundle) {
        MyEventInCompanyFragment myEventList = new MyEventInCompanyFragment();
        myEventList.setArguments(bundle);
        return myEventList;
    }

    /**
     * The cached load and the download both end in setEventsInList, so whichever finishes last
     * sets the list on screen.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        getCashedEvents();
        downloadEvents();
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
     * Returns null at once, and the events arrive later in showMyEventResult. The return value
     * carries no data.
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
     * A swipe always downloads; this class makes no connectivity check.
     */
    @Override
    public void onRefresh() {
        downloadEvents();
    }

    /**
     * Only logs. Unlike MyEventList, it triggers no reload.
     */
    @Override
    public void updateEvents() {
        Log.v("HomeEventListFragment", "MyEventList send REQUEST ");
    }

    @Override
    public void searchEvents(EventBuffer eventBuffer) {

    }

    /**
     * Marked as non-cached, so the progress bar is hidden even when the parsed list is empty; the
     * list scrolls to the current date.
     */
    @Override
    public void showResult(List<Event> events) {
        setEventsInList(events, true, false);
    }

    /**
     * The position indexes the adapter as it is currently shown. The chosen event goes to the
     * shared event proxy, and the details screen reads it from there.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventProxy eventProxy = (EventProxy) Model.instance().
                getProxy("event.proxy");

        eventProxy.setOpenEvent(adapter.getItem(position));
        Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
        startActivityForResult(intent, 101);
    }

    /**
     * An InternalError raised while the request is built is only logged, and nothing is queued
     * then.
     */
    private void downloadEvents() {
        try {
            final JsonArrayRequest request = getJSONArrayRequest();
            RequestQueueUtil.addRequest(getActivity(), request);
        } catch (InternalError error) {
            Log.e(BaseEventFragment.class.getSimpleName(), error.toString());
        }
    }


    /**
     * Sent as POST with the company ids from resources. Its tag is the same string MyEventList
     * uses, so a cancel by that tag affects requests from both screens.
     */
    private JsonArrayRequest getJSONArrayRequest() throws InternalError {
        return new CompanyRequest(
                RestUrls.EVENT_ALL,
                getResources().getStringArray(R.array.company_id),
                true,
                0,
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
                // Parsing runs off the main thread. The refresh spinner is stopped right away,
                // while the progress bar stays until showResult.
                ExecutorServiceUtil.getCachedThreadPoolService().submit(
                        new ParseEventResultRunnable(MyEventInCompanyFragment.this, getActivity(),
                                response, true));
                removeRefresh();
            }
        };
    }

    /**
     * The order of checks matters. In Volley, NoConnectionError is a NetworkError, so the first
     * branch excludes it and the later branch can show the offline toast. An error matching no
     * branch only hides the progress bar.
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
                    // Deletes the stored events, then passes null. The empty text still stays
                    // hidden while the adapter holds items, because this clearMyEvents does not
                    // touch the adapter.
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
     * A single DELETE removes rows with is_my true and the fixed company_id "1816". SQL errors are
     * only printed.
     */
    private void clearMyEvents() {
        try {
            Dao<Event, Integer> eventDao = getHelper().getDao(Event.class);
            DeleteBuilder<Event, Integer> deleteBuilder = eventDao.deleteBuilder();
            deleteBuilder.where().eq("is_my", true).and().eq("company_id", "1816");
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMyEventResult(Cursor cursor) {

    }

    @Override
    public void showMyEventResult(List<Event> eventList) {
        // Database rows are passed as non-cached, so an empty result still hides the progress bar.
        setEventsInList(eventList, true, false);
    }

    public void setTabChanger(TabChanger tabChanger) {
        this.tabChanger = tabChanger;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
