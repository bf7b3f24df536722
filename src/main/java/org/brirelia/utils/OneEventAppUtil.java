/*
 * Loads one event's full record over the network and, on success, checks the user in to the
 * configured event and saves the event as theirs. loadFullEventInfo queues an EventFullJSONRequest
 * whose success listener holds the Context only through a WeakReference. If that context has been
 * collected by then, neither the check-in nor the save happens. The save marks the event as the
 * user's own, then hands it to a single-thread executor with an ORMLite helper.
 */
package org.brirelia.utils;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;
import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.api.CheckinJSONRequest;
import org.brirelia.activities.event.api.EventFullJSONRequest;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.activities.event.search.map.runnable.SaveEventRunnable;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.taxi.utility.util.RequestQueueUtil;

public class OneEventAppUtil {

    public static long getEventId(Context context) {
        // Throws NumberFormatException when the event_id resource is not numeric.
        return Long.valueOf(context.getString(R.string.event_id));
    }

    public static void loadFullEventInfo(long eventId, Context context) {
        EventFullJSONRequest eventJSObjRequest = new EventFullJSONRequest(
                eventId, getSuccessEventListener(new WeakReference<Context>(context))
                , null);
        RequestQueueUtil.addRequest(context, eventJSObjRequest);
    }

    private static VolleySuccessListener<Event, JSONObject>
    getSuccessEventListener(final WeakReference<Context> context) {
        return new VolleySuccessListener<Event, JSONObject>() {
            @Override
            public void onResult(final Event event) {
                Log.e(OneEventAppUtil.class.getSimpleName(),
                        "Event response : " + event);
                // The later steps each re-read the weak reference, since the context can still
                // vanish between them.
                if (context.get() != null) {
                    checkInUser(new WeakReference<Context>(context.get()));
                    saveEvent(event, new WeakReference<Context>(context.get()));
                }
            }
        };
    }

    private static void checkInUser(WeakReference<Context> context) {
        if (context.get() != null) {
            long eventId = getEventId(context.get());
            // Checks in to the event_id resource rather than to the loaded event's id; the int
            // cast needs that id to fit in an int.
            CheckinJSONRequest jsObjRequest = new CheckinJSONRequest(
                    (int) eventId,
                    Integer.parseInt(context.get().getResources().
                            getString(R.string.app_id)),
                    "", "", 1, null, null);
            RequestQueueUtil.addRequest(context.get(), jsObjRequest);
        }

    }

    private static void saveEvent(final Event event, final WeakReference<Context> context) {
        EventProxy proxy = (EventProxy) Model.instance().getProxy("event.proxy");
        // The proxy is updated even when the context is gone, so the open event changes whether or
        // not it is saved.
        proxy.setOpenEvent(event);
        // Set before the save is queued, so the stored event is marked as the user's.
        event.setMy(true);
        if (context.get() != null) ExecutorServiceUtil.getSingleThreadPoolService()
                .execute(new SaveEventRunnable(event, getHelper(context.get())));
    }

    private static DatabaseHelper getHelper(Context context) {
        return OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }
}
