// Stand-in for Play services analytics' GoogleAnalytics (not served): keeps every hit its trackers send in memory.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    /** The hits sent so far, oldest first. */
    public final List<Map<String, String>> hits = new ArrayList<>();
    final List<Tracker> trackers = new ArrayList<>();
    private final Context app;

    private GoogleAnalytics(Context app) {
        this.app = app;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) instance = new GoogleAnalytics(app);
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(this, trackingId);
        trackers.add(tracker);
        return tracker;
    }

    /** Trackers with auto activity tracking send a screen view named after the activity. */
    public void reportActivityStart(Activity activity) {
        for (Tracker tracker : new ArrayList<>(trackers)) {
            if (!tracker.autoActivityTracking) continue;
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            hit.put("&cd", activity.getClass().getCanonicalName());
            tracker.send(hit);
        }
    }

    public void reportActivityStop(Activity activity) {
    }
}
