/*
 * Parses the server's answers JSON into PollAnswer objects and attaches them to the poll. It then
 * writes the poll and swaps the poll's stored answers for the new ones. It runs on whatever thread
 * it is submitted to. The database helper is acquired inside run and released in finally on every
 * path.
 */
package org.brirelia.activities.event.fragment.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.activities.event.entity.Poll;
import org.brirelia.activities.event.entity.PollAnswer;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;

/**
 * Stores a poll with the answers the server gave for it, replacing its earlier answers.
 */
public class SavePollAnswerRunnable implements Runnable {
    private final Context mContext;
    private final Poll mPoll;
    private final JSONArray mAnswers;

    public SavePollAnswerRunnable(Context context, Poll poll, JSONArray answers) {
        // Keeps the application context, so a queued job does not hold an Activity alive.
        mContext = context.getApplicationContext();
        mPoll = poll;
        mAnswers = answers;
    }

    @Override
    public void run() {
        // The anonymous TypeToken subclass keeps the List<PollAnswer> element type that erasure
        // would lose. An empty array gives an empty list.
        List<PollAnswer> answers = GsonUtils.getGson().fromJson(mAnswers.toString(), new TypeToken<List<PollAnswer>>() {
        }.getType());
        mPoll.setPollAnswers(answers);
        DatabaseHelper helper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
        try {
            Dao<Poll, Long> pollDao = helper.getDao(Poll.class);
            Dao<PollAnswer, Long> answerDao = helper.getDao(PollAnswer.class);
            // The poll is written first. Then every answer row whose poll_id equals this poll's id
            // is deleted before the new answers are written, so answers the server no longer sends
            // do not remain.
            pollDao.createOrUpdate(mPoll);
            DeleteBuilder<PollAnswer, Long> oldAnswers = answerDao.deleteBuilder();
            oldAnswers.where().eq("poll_id", mPoll.getPollId());
            oldAnswers.delete();
            for (PollAnswer answer : answers) {
                answerDao.createOrUpdate(answer);
            }
        } catch (SQLException e) {
            // An SQLException ends the job with only a log line, and nothing is reported to the
            // caller.
            L.e(e.toString());
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
