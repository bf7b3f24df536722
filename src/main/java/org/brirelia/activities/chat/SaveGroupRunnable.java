/*
 * Writes each group through createOrUpdate, so a group loaded again updates its row instead of
 * adding a new one. It runs off the main thread on ChatGroupActivity's executor. A failure is
 * logged and stops the remaining writes.
 */
package org.brirelia.activities.chat;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import org.brirelia.activities.chat.entity.Group;
import org.brirelia.utils.L;
import org.withmyfrieds.db.DatabaseHelper;

/**
 * Stores the loaded chat groups, replacing rows with the same id.
 */
public class SaveGroupRunnable implements Runnable {
    private final List<Group> mGroups;
    private final Context mContext;

    public SaveGroupRunnable(List<Group> groups, Context context) {
        mGroups = groups;
        // Keeps only the application context, so the queued task does not hold on to the activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public void run() {
        try {
            Dao<Group, Long> dao = OpenHelperManager.getHelper(mContext, DatabaseHelper.class).getDao(Group.class);
            for (Group group : mGroups) {
                dao.createOrUpdate(group);
            }
        } catch (SQLException e) {
            L.e("SaveGroupRunnable: " + e);
        } finally {
            // Each getHelper is paired with releaseHelper in finally, which keeps OrmLite's helper
            // count balanced even when a write fails.
            OpenHelperManager.releaseHelper();
        }
    }
}
