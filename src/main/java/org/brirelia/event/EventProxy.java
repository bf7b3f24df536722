/*
 * Keeps the event data that several screens share in memory: the full event list, the event
 * currently open and a passenger list, under a fixed name given to the Proxy base class.
 * getEventListByType is the main read path. It copies or filters eventList into a new list and
 * sorts it for the requested EventType, so callers can change the result without reordering the
 * stored list. The open event is a single shared object that updateCurrecntEvent edits in place.
 */
package org.brirelia.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.domain.Passenger;
import org.brirelia.model.Proxy;
import org.brirelia.utils.L;

public class EventProxy extends Proxy
{
    /**
     * Fixed name handed to the Proxy constructor for every instance.
     */
    public static final String NAME = "event.proxy";

    /**
     * updateCurrecntEvent writes into this object, so it must be set before that method is called
     * or a NullPointerException follows.
     */
    private Event openEvent;

    //list of all event
    private List<Event> eventList;

    //list of event from last search
    private List<Event> lastFoundedEvent;

    //list of passengers
    private List<Passenger> passengerList;

    @Deprecated
    private List<Event> lastSearchEvent;

    public EventProxy()
    {
        super(NAME);
    }


    public List<Event> getAllEventList()
    {
        return eventList;
    }

    @Deprecated
    public List<Event> getLastSearchEvent() {
        return lastSearchEvent;
    }

    @Deprecated
    public void setLastSearchEvent(List<Event> lastSearchEvent) {
        this.lastSearchEvent = lastSearchEvent;
    }


    /**
     * A null eventList gives an empty list for any type. Otherwise MY_EVENT sorts a copy of all
     * events in descending order, while FRIENDS_EVENT and RECOMMENDED_EVENT filter and then sort
     * in ascending order. Any type not named in the switch returns the unsorted copy of all
     * events.
     */
    public List<Event> getEventListByType(EventType eventType)
    {
        List<Event> result;
        if(eventList==null)
        {
            result = new ArrayList<>();
        }else
        {
            // The copy keeps Collections.sort from reordering the stored eventList.
            result = new ArrayList<>(eventList);
            switch (eventType)
            {
                case MY_EVENT:
                {
                    // all events are shown, newest first
                    Collections.sort(result, Event.getComparatorDesc());
                    break;
                }
                case FRIENDS_EVENT:
                    // The copy made above is replaced by a new filtered list, and that list is the
                    // one sorted.
                    result = getFriendsEvent();
                    Collections.sort(result, Event.getComparatorAsc());
                    break;
                case RECOMMENDED_EVENT:
                    result = getRecommendedEvent();
                    Collections.sort(result, Event.getComparatorAsc());
                    break;
            }
        }
        return result;
    }


    /**
     * Builds a new list of the recommended events in stored order and logs each flag. It iterates
     * eventList directly, so it is only safe once the null check in getEventListByType has passed.
     */
    private List<Event> getRecommendedEvent()
    {
        List<Event> result = new ArrayList<>();
        for(Event event : eventList)
        {
            L.d("event: " + event.isRecommended());
            if(event.isRecommended())
                result.add(event);
        }
        return result;
    }

    private List<Event> getMyEvent()
    {
        List<Event> result = new ArrayList<>();
        for(Event event : eventList)
        {
            L.d("event: " + event.isMy() + " : " + event.getName());
            if(event.isMy())
                result.add(event);
        }
        return result;
    }


    /**
     * Same filtering as getRecommendedEvent, but on isFriend.
     */
    private List<Event> getFriendsEvent()
    {
        List<Event> result = new ArrayList<>();
        for(Event event : eventList)
        {
            L.d("event: " + event.isFriend());
            if(event.isFriend())
                result.add(event);
        }
        return result;
    }

    public List<Passenger> getPassengerList()
    {
        return passengerList;
    }

    public void setPassengerList(List<Passenger> passengerList)
    {
        this.passengerList = passengerList;
    }

    public Event getOpenEvent() {
        return openEvent;
    }

    public void setOpenEvent(Event openEvent)
    {
        this.openEvent = openEvent;
    }

    /**
     * Copies five fields from event onto the existing openEvent object, so every holder of that
     * reference sees the new values.
     */
    @Deprecated
    public void updateCurrecntEvent(Event event)
    {
        openEvent.setShortDescription(event.getShortDescription());
        openEvent.setDescription(event.getDescription());
        openEvent.setLogoBigUrl(event.getLogoBigUrl());
        openEvent.setTotalPeople(event.getTotalPeople());
        openEvent.setSchedule(event.getSchedule());
    }
}
