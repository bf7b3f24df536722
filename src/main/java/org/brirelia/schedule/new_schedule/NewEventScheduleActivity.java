/*
 * Schedule screen for one event, built from a fetch-then-store flow. onCreate sends
 * ScheduleRequest, and a pooled worker thread stores the reply with save, or skips saving on
 * error, before loadDays reads the stored sessions into sorted day ids. loadDays then switches to
 * the UI thread to rebuild the day tabs. Selecting a tab makes showDay swap in the fragment for
 * that day, so mDays must be filled before any tab exists, because tab positions index into it.
 */
package org.brirelia.schedule.new_schedule;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.entity.Speaker;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.schedule.api.ScheduleEvent;
import org.brirelia.schedule.api.ScheduleRequest;
import org.brirelia.schedule.new_schedule.fragment.NewEventScheduleTabFragment;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.DateFormatUtil;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;

/**
 * An event's schedule: one tab per day, each day shown by NewEventScheduleTabFragment with its
 * halls. The sessions are fetched from the server and stored first; offline, the stored ones are
 * shown. Extras: the event id and the ids of the event's sessions.
 */
public class NewEventScheduleActivity extends AppCompatActivity {
    /**
     * Integer list of session ids; when it is present and not empty, only the days of these
     * sessions get tabs.
     */
    public static final String EXTRA_SCHEDULE_IDS = "extra.schedule.ids";
    public static final String EXTRA_EVENT_ID = "extra.event.id";

    /**
     * Read once from the intent; 0 if the extra is missing.
     */
    private long mEventId;
    /**
     * Null when the extra is absent, which loadDays treats like an empty list, meaning all days.
     */
    private List<Integer> mSessionIds;
    /**
     * Day starts in epoch seconds held as ints, in tab order; only changed on the UI thread.
     */
    private final List<Integer> mDays = new ArrayList<>();
    private TabLayout mDayTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_event_schedule);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.schedule_title);
        mEventId = getIntent().getLongExtra(EXTRA_EVENT_ID, 0);
        mSessionIds = getIntent().getIntegerArrayListExtra(EXTRA_SCHEDULE_IDS);
        mDayTabs = (TabLayout) findViewById(R.id.dayTabs);
        // Registered before any tab exists. When loadDays adds the first tab, TabLayout selects it
        // and this listener fires, so the first day is shown without an explicit call.
        mDayTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showDay(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Volley delivers both callbacks on the main thread, and each one moves the database work
        // to a pooled thread.
        RequestQueueUtil.addRequest(this, new ScheduleRequest(mEventId, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(final JSONArray response) {
                ExecutorServiceUtil.getCachedThreadPoolService().submit(new Runnable() {
                    @Override
                    public void run() {
                        // save must finish before loadDays so the tabs reflect the new data; both
                        // run in sequence on the same worker.
                        save(response);
                        loadDays();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ExecutorServiceUtil.getCachedThreadPoolService().submit(new Runnable() {
                    @Override
                    public void run() {
                        // Offline path: nothing is saved, so the tabs come from whatever was
                        // stored earlier, and with nothing stored no tabs appear.
                        loadDays();
                    }
                });
            }
        }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the event's stored sessions and their speakers with the server's.
     */
    private void save(JSONArray response) {
        // Parsed with the app's Gson, so JSON keys map through the SerializedName annotations,
        // including the nested speakers list.
        final List<ScheduleEvent> sessions = GsonUtils.getGson().fromJson(response.toString(), new TypeToken<List<ScheduleEvent>>() {
        }.getType());
        final DatabaseHelper helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            // One transaction, so an exception part-way rolls back to the old rows instead of
            // leaving the event with some rows deleted.
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    Dao<ScheduleEvent, Long> sessionDao = helper.getDao(ScheduleEvent.class);
                    Dao<Speaker, Long> speakerDao = helper.getDao(Speaker.class);
                    DeleteBuilder<ScheduleEvent, Long> oldSessions = sessionDao.deleteBuilder();
                    // Deleting by event drops sessions the server no longer lists; speakers are
                    // deleted too because they are recreated below from each session.
                    oldSessions.where().eq("event_id", mEventId);
                    oldSessions.delete();
                    DeleteBuilder<Speaker, Long> oldSpeakers = speakerDao.deleteBuilder();
                    oldSpeakers.where().eq("event_id", mEventId);
                    oldSpeakers.delete();
                    for (ScheduleEvent session : sessions) {
                        // Sets the column to the requested event whatever the JSON held, so the
                        // delete above and the query in loadDays find these rows.
                        session.setEventId(mEventId);
                        // create throws on an id that is already present, such as the same session
                        // id stored under another event or listed twice in the reply, and that
                        // rolls back the whole save.
                        sessionDao.create(session);
                        if (session.getListSpeakers() != null) {
                            for (Speaker speaker : session.getListSpeakers()) {
                                // Ties each speaker row to the event, this session's id and its
                                // start time before it is stored.
                                speaker.setSession(mEventId, session.getId(), session.getStartDate());
                                speakerDao.create(speaker);
                            }
                        }
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            // After a rollback the error is only logged; loadDays still runs and shows the earlier
            // data.
            L.e(e.toString());
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * The days of the event's stored sessions, or of those named in the extra when it has ids,
     * earliest first.
     */
    private void loadDays() {
        // TreeSet removes duplicate days and sorts them ascending. For example, day ids
        // 1700000000, 1699913600 and 1700000000 give two tabs, with 1699913600 first.
        final TreeSet<Integer> days = new TreeSet<>();
        try {
            Dao<ScheduleEvent, Long> sessionDao = OpenHelperManager.getHelper(this, DatabaseHelper.class).getDao(ScheduleEvent.class);
            for (ScheduleEvent session : sessionDao.queryForEq("event_id", mEventId)) {
                // With no id filter, every session counts. Otherwise the long id is narrowed to
                // int before it is compared with the Integer list, so ids beyond int range wrap
                // when narrowed.
                if (mSessionIds == null || mSessionIds.isEmpty() || mSessionIds.contains((int) session.getId())) {
                    // dayId is narrowed to int as well.
                    days.add((int) session.getDayId());
                }
            }
        } catch (SQLException e) {
            L.e(e.toString());
        } finally {
            OpenHelperManager.releaseHelper();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The read happens off the UI thread and may finish after the screen is closing,
                // in which case the views are left alone.
                if (isFinishing()) {
                    return;
                }
                mDays.clear();
                mDays.addAll(days);
                // Clearing and re-adding lets a later call replace all tabs; adding the first tab
                // selects it again and shows that day.
                mDayTabs.removeAllTabs();
                for (int day : mDays) {
                    // Multiplying seconds by 1000L gives milliseconds for Date, and the long
                    // literal keeps the product out of int arithmetic: 1700000000 * 1000L =
                    // 1700000000000.
                    mDayTabs.addTab(mDayTabs.newTab().setText(DateFormatUtil.getDdMmmDateFormat().format(new Date(day * 1000L))));
                }
            }
        });
    }

    private void showDay(int position) {
        // position indexes mDays, which follows the tab order. commitAllowingStateLoss lets the
        // swap go through even after the activity state has been saved, and the change may then be
        // lost on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.scheduleContainer, NewEventScheduleTabFragment.getInstance(mDays.get(position), mEventId))
                .commitAllowingStateLoss();
    }
}
