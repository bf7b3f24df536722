package org.brirelia.activities.profile.fragment.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.brirelia.Checkin;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.profile.model.Profile;

/**
 * The activity list of a profile: its events and train check-ins, latest first.
 */
public class ActivityUtils {

    public static List<IActivity> getUserActivity(Profile profile) {
        List<IActivity> activities = new ArrayList<>();
        if (profile == null) {
            return activities;
        }
        if (profile.getEvents() != null) {
            activities.addAll(profile.getEvents());
        }
        if (profile.getCheckins() != null) {
            activities.addAll(profile.getCheckins());
        }
        Collections.sort(activities, new Comparator<IActivity>() {
            @Override
            public int compare(IActivity lhs, IActivity rhs) {
                long l = timeOf(lhs), r = timeOf(rhs);
                return l > r ? -1 : l < r ? 1 : 0;
            }
        });
        return activities;
    }

    /** Start of the activity in ms: an event's start date is in seconds, a check-in's departure in ms. */
    private static long timeOf(IActivity activity) {
        return activity instanceof Event ? ((Event) activity).getStartDate() * 1000L : ((Checkin) activity).getDepartTime();
    }
}
