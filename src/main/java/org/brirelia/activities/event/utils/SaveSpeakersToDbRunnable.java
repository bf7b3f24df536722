/*
 * Meant to run off the UI thread. It deletes the event's stored speaker rows, inserts the
 * downloaded list marked as speakers of that event, then calls the refresh listener. Visitor rows
 * of the same event, with is_speaker 0, are left in place.
 */
package org.brirelia.activities.event.utils;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;

import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;
import org.brirelia.utils.L;

/**
 * Replaces an event's stored speakers (checkin_people rows with is_speaker 1) with the downloaded
 * ones, then tells the screen to reload.
 */
public class SaveSpeakersToDbRunnable implements Runnable {
    /**
     * A weak reference, so a queued job does not keep a closed screen alive. If the context is
     * gone by the time run starts, nothing is stored.
     */
    private WeakReference<Context> mWeakReference;
    private List<CheckInPeopleResponse> mSpeakers;
    private long mEventId;
    /**
     * Optional. Set it before the job starts, because run reads it only once, at the end.
     */
    private OnRefreshFragment mOnRefreshFragment;

    public SaveSpeakersToDbRunnable(Context context, List<CheckInPeopleResponse> speakers, long eventId) {
        mWeakReference = new WeakReference<>(context);
        mSpeakers = speakers;
        mEventId = eventId;
    }

    public void setOnRefreshFragment(OnRefreshFragment onRefreshFragment) {
        mOnRefreshFragment = onRefreshFragment;
    }

    @Override
    public void run() {
        Context context = mWeakReference.get();
        if (context == null) {
            // Returning before the try also skips releaseHelper, so a release is never made
            // without a matching getHelper.
            return;
        }
        try {
            Dao<CheckInPeopleResponse, Long> dao = OpenHelperManager.getHelper(context, DatabaseHelper.class).getDao(CheckInPeopleResponse.class);
            DeleteBuilder<CheckInPeopleResponse, Long> old = dao.deleteBuilder();
            // Both conditions are needed, because matching on event_id alone would also delete the
            // event's visitors.
            old.where().eq("event_id", mEventId).and().eq("is_speaker", 1);
            old.delete();
            for (CheckInPeopleResponse speaker : mSpeakers) {
                // The downloaded objects are changed in place before each insert, so the caller's
                // list ends up holding the event id and the speaker flag. Plain create is used
                // because the old rows were just deleted.
                speaker.setEventId(mEventId);
                speaker.setIsSpeaker(true);
                dao.create(speaker);
            }
            if (mOnRefreshFragment != null) {
                // Called on the thread running this job, so a listener that touches views must
                // switch to the main thread itself.
                mOnRefreshFragment.onRefresh();
            }
        } catch (SQLException e) {
            // A failure skips the refresh and is logged under SaveDataToDbRunnable's name.
            L.e(SaveDataToDbRunnable.class.getSimpleName() + " : " + e);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
