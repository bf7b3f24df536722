package org.brirelia.schedule;

import java.util.List;

import org.brirelia.schedule.api.ScheduleEvent;

/**
 * The sessions of one schedule day, one list per hall.
 */
public class EventDay {
    private final List<List<ScheduleEvent>> listEvents;

    public EventDay(List<List<ScheduleEvent>> listEvents) {
        this.listEvents = listEvents;
    }

    public List<List<ScheduleEvent>> getListEvents() {
        return listEvents;
    }
}
