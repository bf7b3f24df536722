/*
 * One pager page showing friends' events. It takes the friends part of each EventBuffer relayed by
 * the tab container, keeps it as its cached list and displays it. Swipe refresh asks the shared
 * events observer to reload the last visible region instead of fetching anything itself.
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
import org.brirelia.model.Model;

public class FriendsEventList extends HomeEventListFragment {

    /**
     * Last friends list received, returned by getCashedEvents. Before the first showEvents an
     * empty list is returned instead.
     */
    private List<Event> eventList;

    public static FriendsEventList newInstance() {
        return new FriendsEventList();
    }

    public static FriendsEventList newInstance(Bundle bndl) {
        FriendsEventList friendsEventList = new FriendsEventList();
        friendsEventList.setArguments(bndl);
        return friendsEventList;
    }


    @Override
    protected boolean itsMyEvent() {
        return false;
    }

    @Override
    protected List<Event> getCashedEvents() {
        return eventList == null ? new ArrayList<Event>() : eventList;
    }

    @Override
    public void showEvents(EventBuffer eventBuffer) {
        eventList = eventBuffer.getFriendsEvents();
        // The empty view is updated after the list is set, from the same friends list.
        setEventsInList(eventList, true, false);
        updateEmptyView(eventList);
    }


    @Override
    public void errorLoading() {

    }

    @Override
    public void updateEvents() {
        // The spinner is shown only while the progress-bar flag is set, and no request is made
        // here.
        if (isVisibleProgressBar)
            swipeContainer.setRefreshing(true);
        Log.v("HomeEventListFragment", "MyEventList send REQUEST ");
    }

    @Override
    public void searchEvents(EventBuffer eventBuffer) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        eventProxy.setOpenEvent(adapter.getItem(position));
        Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
        startActivityForResult(intent, 101);
    }

    @Override
    public void onRefresh() {
        // The observer is the one set on the tab container before its view was created.
        eventsObserver.updateLastVisibleRegion();
    }
}
