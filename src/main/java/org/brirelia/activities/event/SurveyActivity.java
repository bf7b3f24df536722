/*
 * Lists the open event's polls from the local database and opens a tapped one in one of three
 * views: results in a fragment, picture answers in a full-screen pager, or answer choices in a
 * fragment. loadPolls fetches the poll list and then the answers of each poll. Each answers reply
 * is saved on one background thread, and after the save the list is reloaded from the database on
 * the UI thread. The polls list is hidden while a poll is open.
 */
package org.brirelia.activities.event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.api.PollsAnswersRequest;
import org.brirelia.activities.event.api.PollsRequest;
import org.brirelia.activities.event.entity.Poll;
import org.brirelia.activities.event.entity.PollAnswer;
import org.brirelia.activities.event.fragment.SurveyAnswerFragment;
import org.brirelia.activities.event.fragment.SurveyPictureFragment;
import org.brirelia.activities.event.fragment.SurveyResultFragment;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;
import org.brirelia.activities.event.fragment.interfaces.SavePollAnswerRunnable;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.EventProxyUtil;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;

/**
 * The surveys of the open event. A poll the user has voted in opens its results; a poll whose
 * answers all have pictures opens them one per page to like; any other poll opens its answers to
 * choose from. The polls are shown from the database and refreshed from the server on start and
 * after each vote.
 */
public class SurveyActivity extends AppCompatActivity {
    /**
     * Kept parallel to the adapter's strings, index for index, so a tapped row position picks the
     * matching poll.
     */
    private final List<Poll> mPolls = new ArrayList<>();
    /**
     * One thread runs the saves and the refreshes that follow them in submission order, so a
     * refresh never reads the database before the save queued just ahead of it has finished.
     */
    private final ExecutorService mSaveExecutor = Executors.newSingleThreadExecutor();
    private ArrayAdapter<String> mAdapter;
    private ListView mPollsList;
    private ViewPager mPicturePager;
    /**
     * Obtained lazily through OpenHelperManager and released once in onDestroy, which keeps the
     * shared helper's reference count balanced.
     */
    private DatabaseHelper mHelper;
    private Event mEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.surveys);
        // May be null; then the list stays empty and loadPolls does nothing.
        mEvent = EventProxyUtil.getEventProxy().getOpenEvent();
        mPicturePager = (ViewPager) findViewById(R.id.picturePager);
        mPollsList = (ListView) findViewById(R.id.pollsList);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        mPollsList.setAdapter(mAdapter);
        mPollsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPoll(mPolls.get(position));
            }
        });
        initAdapter(mEvent);
        loadPolls();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the executor accepts no tasks, and answer replies that arrive later are
        // dropped by the isShutdown check.
        mSaveExecutor.shutdown();
        if (mHelper != null) {
            OpenHelperManager.releaseHelper();
            mHelper = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The picture pager is not on the fragment back stack, so back has to close it by hand;
        // dropping the adapter removes its pages before the list is shown again.
        if (mPicturePager.getVisibility() == View.VISIBLE) {
            mPicturePager.setAdapter(null);
            mPicturePager.setVisibility(View.GONE);
            showPollsList(true);
        } else {
            super.onBackPressed();
        }
    }

    public DatabaseHelper getHelper() {
        if (mHelper == null) {
            mHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return mHelper;
    }

    /**
     * Shows the stored polls of the event.
     */
    public void initAdapter(Event event) {
        // Both lists are cleared together and filled in the same loop, which keeps their indexes
        // aligned.
        mPolls.clear();
        mAdapter.clear();
        if (event != null) {
            try {
                // Sorted by ascending id, so the rows keep the same order from one reload to the
                // next.
                mPolls.addAll(getHelper().getDao(Poll.class).queryBuilder().orderBy("id", true)
                        .where().eq("event_id", event.getEventId()).query());
            } catch (SQLException e) {
                // A query error leaves the list empty, because the query throws before anything is
                // added.
                L.e(e.toString());
            }
        }
        for (Poll poll : mPolls) {
            // A voted poll gets a check mark, so "Lunch" becomes "Lunch ✓".
            mAdapter.add(poll.isLiked() ? poll.getName() + " \u2713" : poll.getName());
        }
    }

    /**
     * Lets the shown picture pages reload their poll.
     */
    public void updateFragment() {
        // Only attached fragments that implement OnRefreshFragment are told; instanceof also skips
        // any null entries the list holds.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OnRefreshFragment && fragment.isAdded()) {
                ((OnRefreshFragment) fragment).onRefresh();
            }
        }
    }

    /**
     * Closes the open poll and refreshes the polls from the server.
     */
    public void backStack() {
        // Pops the fragment that showFragment added and fetches the polls again, so a vote just
        // made shows in the list.
        getSupportFragmentManager().popBackStack();
        loadPolls();
    }

    public void showPollsList(boolean show) {
        mPollsList.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void openPoll(final Poll poll) {
        // The order of the checks matters: a poll the user has voted in opens its results even if
        // all its answers have pictures.
        if (poll.isLiked()) {
            showFragment(SurveyResultFragment.getInstance(poll.getPollId()));
        } else if (isPicturePoll(poll)) {
            showPollsList(false);
            mPicturePager.setVisibility(View.VISIBLE);
            // The pager uses the activity's fragment manager. Each page gets the poll id and its
            // answer index, and the page count is the number of answers the poll has when the
            // adapter asks.
            mPicturePager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return SurveyPictureFragment.getInstance(poll.getPollId(), position);
                }

                @Override
                public int getCount() {
                    return poll.getPollAnswers().size();
                }
            });
        } else {
            showFragment(SurveyAnswerFragment.getInstance(poll.getPollId()));
        }
    }

    /**
     * True only when there is at least one answer and every answer has an image; a single answer
     * without an image makes it a regular poll.
     */
    private static boolean isPicturePoll(Poll poll) {
        for (PollAnswer answer : poll.getPollAnswers()) {
            if (TextUtils.isEmpty(answer.getImage())) {
                return false;
            }
        }
        // Covers the empty case, where the loop finds nothing missing: a poll with no answers is
        // not shown as pictures.
        return !poll.getPollAnswers().isEmpty();
    }

    private void showFragment(Fragment fragment) {
        showPollsList(false);
        // addToBackStack lets backStack or the back key pop this fragment again.
        getSupportFragmentManager().beginTransaction().replace(R.id.surveyContainer, fragment).addToBackStack(null).commit();
    }

    private void loadPolls() {
        // With no open event there is nothing to fetch.
        if (mEvent == null) {
            return;
        }
        final String eventId = String.valueOf(mEvent.getEventId());
        RequestQueueUtil.addRequest(this, new PollsRequest(eventId, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<Poll> polls = GsonUtils.getGson().fromJson(response.toString(), new TypeToken<List<Poll>>() {
                }.getType());
                for (Poll poll : polls) {
                    // initAdapter selects polls by event_id, so each poll is tagged with this
                    // event before its save is queued.
                    poll.setEventId(eventId);
                    // One answers request is sent per poll. Replies may come back in any order,
                    // and each is saved with the poll it was requested for.
                    RequestQueueUtil.addRequest(SurveyActivity.this, new PollsAnswersRequest(Request.Method.GET, eventId,
                            String.valueOf(poll.getPollId()), getAnswersListener(poll), getErrorListener()));
                }
            }
        }, getErrorListener()));
    }

    private Response.Listener<JSONArray> getAnswersListener(final Poll poll) {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // After onDestroy the executor would reject new tasks with an exception, so a late
                // reply is ignored instead.
                if (mSaveExecutor.isShutdown()) {
                    return;
                }
                mSaveExecutor.submit(new SavePollAnswerRunnable(SurveyActivity.this, poll, response));
                // Queued behind the save, so the list reloads only once that poll is stored;
                // initAdapter touches views, so it is posted to the UI thread.
                mSaveExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // No reload once the activity is finishing.
                                if (!isFinishing()) {
                                    initAdapter(mEvent);
                                }
                            }
                        });
                    }
                });
            }
        };
    }

    private Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.e("SurveyActivity: " + error);
            }
        };
    }
}
