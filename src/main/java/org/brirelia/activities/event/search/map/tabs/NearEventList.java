/*
 * Shows the list of nearby events in a tab built on HomeEventListFragment, fed from an EventBuffer
 * rather than by requests of its own. showEvents keeps the buffer's near events in eventList,
 * pushes them to the inherited adapter and sets the no-results text when the list is empty.
 * getCashedEvents hands the same list back to the base class. Tapping a row opens the details
 * screen. The refresh, search and error callbacks are empty, and updateEvents only logs.
 */
package org.brirelia.activities.event.search.map.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.async.query.EventBuffer;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;

public class NearEventList extends HomeEventListFragment {
    /**
     * Last near-event list taken from a buffer; null until showEvents first runs.
     */
    private List<Event> eventList;

    public static NearEventList newInstance() {
        return new NearEventList();
    }

    public static NearEventList newInstance(Bundle bundle) {
        NearEventList nelf = new NearEventList();
        nelf.setArguments(bundle);
        return nelf;
    }

    @Override
    protected boolean itsMyEvent() {
        return false;
    }

    @Override
    protected List<Event> getCashedEvents() {
        // Before any buffer has arrived this returns a new empty list, so callers always get a
        // non-null list.
        return eventList == null ? new ArrayList<Event>() : eventList;
    }

    @Override
    public void showEvents(EventBuffer eventBuffer) {
        eventList = eventBuffer.getNearEvents();
        // The adapter may not exist yet. The list is still stored, so getCashedEvents can return
        // it later.
        if (adapter != null) {
            adapter.updateAll(eventList);
        }
        updateEmptyView();
    }

    @Override
    public void errorLoading() {

    }

    private void updateEmptyView() {
        // Writes the no-results text only for an empty list. A non-empty list leaves the text as
        // it was.
        if (emptyView != null && eventList.size() == 0) {
            emptyView.setText(getResources().getString(R.string.no_results));
        }
    }

    @Override
    public void updateEvents() {
        Log.v(HomeEventListFragment.class.getSimpleName(), "NearEventList send REQUEST ");
    }

    @Override
    public void searchEvents(EventBuffer eventBuffer) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The chosen event reaches the details screen through the event proxy held by Model,
        // because the intent carries no extras.
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        eventProxy.setOpenEvent(adapter.getItem(position));
        Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
        startActivityForResult(intent, 101);
    }

    @Override
    public void onRefresh() {

    }
}
