/*
 * Splits one list of events into four category lists that callers read through getters. setEvents
 * rebuilds all four lists, and each setter replaces a single list.
 */
package org.brirelia.activities.event.async.query;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.activities.event.fragment.entity.Event;

public class EventBuffer {

    private List<Event> recommendedEvents = new ArrayList<>();
    private List<Event> nearEvents = new ArrayList<>();
    private List<Event> friendsEvents = new ArrayList<>();
    private List<Event> myEvents = new ArrayList<>();

    /**
     * Clears all four lists and refills them. Every event goes to recommended, and also to friends
     * when its friends count is above zero, near when is_slider is true, and my when isMy is true.
     * For example, an event with two friends, is_slider true and isMy false lands in recommended,
     * friends and near.
     */
    public void setEvents(List<Event> events){
        recommendedEvents.clear();
        friendsEvents.clear();
        nearEvents.clear();
        myEvents.clear();
        for(Event event : events){
            recommendedEvents.add(event);
            if(event.getFriendsCount() > 0) {
                friendsEvents.add(event);
            }
            if(event.is_slider()) {
                nearEvents.add(event);
            }
            if(event.isMy()) {
                myEvents.add(event);
            }
        }
    }

    public List<Event> getRecommendedEvents() {
        return recommendedEvents;
    }

    /**
     * A null argument is ignored and the old list is kept. A non-null list is stored by reference,
     * so a later setEvents clears and refills the caller's own list.
     */
    public void setRecommendedEvents(List<Event> recommendedEvents) {
        if(recommendedEvents != null)
            this.recommendedEvents = recommendedEvents;
    }

    public List<Event> getNearEvents() {
        return nearEvents;
    }

    public void setNearEvents(List<Event> nearEvents) {
        if(nearEvents != null)
            this.nearEvents = nearEvents;
    }

    public List<Event> getFriendsEvents() {
        return friendsEvents;
    }

    public void setFriendsEvents(List<Event> friendsEvents) {
        if(friendsEvents != null)
            this.friendsEvents = friendsEvents;
    }

    public List<Event> getMyEvents() {
        return myEvents;
    }

    public void setMyEvents(List<Event> myEvents) {
        if(myEvents != null)
            this.myEvents = myEvents;
    }
}
