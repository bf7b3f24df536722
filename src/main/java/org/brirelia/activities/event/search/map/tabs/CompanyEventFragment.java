/*
 * Shows the events of the company configured for the app flavor, loading them from two sources.
 * One is a cached read run on a thread pool through GetAllEventsRunnable. The other is a
 * CompanyRequest queued with Volley, whose JSON is parsed on the pool by ParseEventResultRunnable.
 * Cached results arrive in showAllEventResult and parsed network results in showResult, and both
 * feed setEventsInList. The viewer callbacks relayed by the tab container do nothing here apart
 * from one log line, so loading is started by initView and onRefresh. Tapping an item stores it as
 * the open event and opens the details screen.
 */
package org.brirelia.activities.event.search.map.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.List;

import org.json.JSONArray;
import org.brirelia.R;
import org.brirelia.activities.event.async.query.EventBuffer;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.api.CompanyRequest;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.event.EventProxy;
import org.brirelia.event.thread_utils.GetAllEventsRunnable;
import org.brirelia.event.thread_utils.ParseEventResultRunnable;
import org.brirelia.model.Model;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.AppContract;
import org.brirelia.web.params.RestUrls;

public class CompanyEventFragment extends HomeEventListFragment implements ParseEventResultRunnable.OnMainEventShowResultListener, GetAllEventsRunnable.OnMainThreadShowAllEventResultListener {

    public static CompanyEventFragment newInstance() {
        return new CompanyEventFragment();
    }

    public static CompanyEventFragment newInstance(Bundle bndl) {
        CompanyEventFragment myCompanyEvent = new CompanyEventFragment();
        myCompanyEvent.setArguments(bndl);
        return myCompanyEvent;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Both loads are asynchronous, so the cached list and the network list can arrive in
        // either order.
        getCashedEvents();
        downloadEvents();
    }

    @Override
    protected boolean itsMyEvent() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected List<Event> getCashedEvents() {
        // The list comes back later through showAllEventResult, so this override always returns
        // null to its caller.
        ExecutorServiceUtil.getCachedThreadPoolService().submit(new GetAllEventsRunnable(this, getHelper()));
        return null;
    }


    @Override
    public void showEvents(EventBuffer eventBuffer) {

    }


    @Override
    public void errorLoading() {

    }

    @Override
    public void onRefresh() {
        getCashedEvents();
        downloadEvents();
    }

    @Override
    public void updateEvents() {
        Log.v("HomeEventListFragment", "MyEventList send REQUEST ");
    }

    @Override
    public void searchEvents(EventBuffer eventBuffer) {

    }








    // --------------------------------------------- RUN AND DB ---------------------------------------------


    @Override
    public void showResult(List<Event> events) {
        // Network result path. It differs from showAllEventResult only in the third flag passed to
        // setEventsInList.
        setEventsInList(events, true, false);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        // The tapped event becomes the proxy's open event, which other screens, such as the
        // speakers list, read through getOpenEvent.
        eventProxy.setOpenEvent(adapter.getItem(position));
        Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
        startActivityForResult(intent, 101);
    }


    private void downloadEvents() {
        // If building the request throws InternalError, the error is logged and nothing is queued.
        try {
            JsonArrayRequest request = getJSONArrayRequest();
            RequestQueueUtil.addRequest(getActivity(), request);
        } catch (InternalError error) {
            Log.e(BaseEventFragment.class.getSimpleName(), error.toString());
        }
    }

    private JsonArrayRequest getJSONArrayRequest() throws InternalError {
        // The company id comes from the flavor settings, so every flavor that shows this page
        // requests the same company's events.
        return new CompanyRequest(RestUrls.EVENT_ALL, AppContract.getOneAppFlavorCompanyId(getActivity())
                , false, 0,
                getResponseListener(), getErrorListener()) {
            @Override
            public Object getTag() {
                // A fixed tag lets the request queue find these requests as a group, for example
                // to cancel them by tag.
                return "CompanyEventFragment.LoadEvents";
            }
        };
    }


    private Response.Listener<JSONArray> getResponseListener() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Parsing runs off the main thread. removeRefresh is called right away, before the
                // parsed events reach showResult.
                ExecutorServiceUtil.getCachedThreadPoolService()
                        .submit(new ParseEventResultRunnable(CompanyEventFragment.this, getActivity(), response, false));
                removeRefresh();
            }
        };
    }

    @Override
    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every handled branch stops the refresh. Network, server, no-connection and
                // timeout errors pass the current eventList to updateEmptyView, while auth and
                // parse errors pass null. Error types not listed only hide the progress bar.
                setVisibilityProgressBar(false);
                // NoConnectionError is a subclass of NetworkError in Volley, so it is excluded
                // here to reach its own branch, which also shows the offline toast.
                if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
                    updateEmptyView(eventList);
                    removeRefresh();
                } else if (error instanceof ServerError) {
                    updateEmptyView(eventList);
                    removeRefresh();
                } else if (error instanceof AuthFailureError) {
                    updateEmptyView(null);
                    removeRefresh();
                } else if (error instanceof ParseError) {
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

    @Override
    public void showAllEventResult(List<Event> events) {
        setEventsInList(events, true, true);
    }


}
