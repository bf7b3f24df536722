/*
 * Background thread that sets an event's my flag and writes it with ORMLite's createOrUpdate,
 * which inserts the row or updates the one with the same id.
 */
package org.brirelia.event.thread_utils;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.utils.L;

/**
 * Stores an event after a check-in (isMy true) or a check-out (isMy false).
 */
public class UpdateEvent extends Thread {
    private WeakReference<Context> mContextWeakReference;
    private Event mEvent;
    private boolean mIsMy;

    public UpdateEvent(Context context, Event event, boolean isMy) {
        // Held weakly so the thread does not keep a closed screen alive; if the context has been
        // collected, run does nothing.
        mContextWeakReference = new WeakReference<>(context);
        mEvent = event;
        mIsMy = isMy;
    }

    @Override
    public void run() {
        Context context = mContextWeakReference.get();
        if (context == null || mEvent == null) {
            return;
        }
        // Each getHelper is paired with the releaseHelper in finally, so the helper's use count
        // stays balanced even when the write fails.
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            // The flag is set on the caller's Event object itself, so the caller sees the change
            // too.
            mEvent.setMy(mIsMy);
            helper.getDao(Event.class).createOrUpdate(mEvent);
        } catch (SQLException e) {
            L.e(e.toString());
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
