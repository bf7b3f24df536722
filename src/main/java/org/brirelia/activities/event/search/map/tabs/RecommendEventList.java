/*
 * Shows recommended events in a tab built on HomeEventListFragment. Data arrives as an
 * EventBuffer. showEvents keeps the buffer's recommended events in eventList and fills the list
 * through the inherited setEventsInList. searchEvents fills the list straight from the buffer.
 * Creating the view and pulling to refresh both ask the inherited eventsObserver to update the
 * last visible region, and updateEvents shows the swipe spinner in the meantime. Tapping a row
 * opens the details screen through the event proxy.
 */
package org.brirelia.activities.event.search.map.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.activities.event.async.query.EventBuffer;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.EventProxy;
import org.brirelia.event.thread_utils.GetAllEventsRunnable;
import org.brirelia.model.Model;

public class RecommendEventList extends HomeEventListFragment implements GetAllEventsRunnable.OnMainThreadShowAllEventResultListener, View.OnClickListener {
    private List<Event> eventList;

    public static RecommendEventList newInstance() {
        return new RecommendEventList();
    }

    public static RecommendEventList newInstance(Bundle bundle) {
        RecommendEventList relf = new RecommendEventList();
        relf.setArguments(bundle);
        return relf;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks for a load as soon as the view exists, which is the same call that pull-to-refresh
        // makes.
        eventsObserver.updateLastVisibleRegion();
    }

    @Override
    protected boolean itsMyEvent() {
        return false;
    }

    @Override
    public void onRefresh() {
        eventsObserver.updateLastVisibleRegion();
    }


    @Override
    protected List<Event> getCashedEvents() {
        // Returns a new empty list until showEvents has stored one, so the base class never
        // receives null from here.
        return eventList == null ? new ArrayList<Event>() : eventList;
    }

    @Override
    public void showEvents(EventBuffer eventBuffer) {
        // A buffer delivered after the fragment is detached is dropped, and the shown list is left
        // untouched.
        if (isAdded()) {
            eventList = eventBuffer.getRecommendedEvents();
            // A null or empty result does not call setEventsInList, so rows already on screen
            // stay. For example, a buffer with 0 recommended events leaves the earlier 5 rows
            // shown, even though eventList now holds the empty list.
            if (eventList != null && eventList.size() != 0) {
                setEventsInList(eventList, true, false);
            }
        }
    }

    @Override
    public void errorLoading() {

    }

    @Override
    public void updateEvents() {
        Log.v(HomeEventListFragment.class.getSimpleName(), "MyEventList send REQUEST ");
        // Starts the spinner only when the fragment is attached, the spinner is not already
        // running and the fragment's own progress bar is hidden, so this call never adds a second
        // loading indicator.
        if (isAdded() && !swipeContainer.isRefreshing() && !isVisibleProgressBar) {
            swipeContainer.setRefreshing(true);
        }
    }

    @Override
    public void searchEvents(EventBuffer eventBuffer) {
        // Unlike showEvents, this makes no attached or empty check and passes different flags to
        // setEventsInList.
        setEventsInList(eventBuffer.getRecommendedEvents(), false, false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The selected event is handed over through the shared event proxy; the intent has no
        // extras, and 101 is the request code.
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        eventProxy.setOpenEvent(adapter.getItem(position));
        Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
        startActivityForResult(intent, 101);
    }

    @Override
    public void showAllEventResult(List<Event> allEventList) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            default:
                break;
        }
    }
}
