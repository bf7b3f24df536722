package org.brirelia.schedule;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.SurveyActivity;
import org.brirelia.activities.event.entity.PollAnswer;
import org.brirelia.activities.event.fragment.SurveyAnswerFragment;
import org.brirelia.activities.event.fragment.SurveyResultFragment;
import org.brirelia.stub.server.ForumServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.brirelia.schedule.ScheduleServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The surveys of the open event (SurveyActivity, as the event's surveys tile starts it) against
 * the server stand-in: single and multiple choice, picture likes, results and refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    private static final String IMG = "https://api2.app.example/media/";
    private static final String POLLS = "\"polls\":["
            + "{\"id\":1,\"event_id\":10,\"name\":\"Best talk\",\"multiple\":false,\"answers\":[{\"id\":11,\"name\":\"Kotlin\"},"
            + "{\"id\":12,\"name\":\"Java\"},{\"id\":13,\"name\":\"Go\"}]},"
            + "{\"id\":2,\"event_id\":10,\"name\":\"Topics\",\"multiple\":true,\"answers\":[{\"id\":21,\"name\":\"QA\"},{\"id\":22,\"name\":\"UX\"}]},"
            + "{\"id\":3,\"event_id\":10,\"name\":\"Photo\",\"multiple\":false,\"answers\":[{\"id\":31,\"name\":\"Sunset\",\"image\":\"" + IMG + "31.jpg\"},"
            + "{\"id\":32,\"name\":\"River\",\"image\":\"" + IMG + "32.jpg\"}]},"
            + "{\"id\":4,\"event_id\":99,\"name\":\"Elsewhere\",\"answers\":[{\"id\":41,\"name\":\"x\"}]}],"
            + "\"poll_votes\":[{\"poll_id\":1,\"answer_id\":12,\"user_id\":2}]";

    private ForumServer server;
    private SurveyActivity activity;

    @Before
    public void setUp() throws Exception {
        server = ScheduleServer.start(POLLS);
        activity = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        waitFor(() -> list().getCount() == 3 && activity.getHelper().getDao(PollAnswer.class).countOf() == 7);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.pollsList);
    }

    private String row(int i) {
        return (String) list().getItemAtPosition(i);
    }

    private void open(int i) throws Exception {
        list().performItemClick(null, i, i);
        waitFor(() -> true);
    }

    private <T extends Fragment> T shown(Class<T> type) {
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.surveyContainer));
    }

    private void like(int answer) {
        RecyclerView answers = (RecyclerView) shown(SurveyAnswerFragment.class).getView().findViewById(R.id.answersList);
        answers.measure(0, 0);
        answers.layout(0, 0, 1000, 2000);
        answers.findViewHolderForAdapterPosition(answer).itemView.findViewById(R.id.imgBtnLike).performClick();
    }

    private void answer() {
        shown(SurveyAnswerFragment.class).getView().findViewById(R.id.answerButton).performClick();
    }

    private List<String> votes(long poll) {
        List<String> mine = new ArrayList<>();
        synchronized (server.data()) {
            for (JsonElement e : server.array("poll_votes")) {
                JsonObject v = e.getAsJsonObject();
                if (v.get("poll_id").getAsLong() == poll && v.get("user_id").getAsLong() == 1) mine.add(v.get("answer_id").getAsString());
            }
        }
        return mine;
    }

    private String winner(int place) {
        int[] ids = {R.id.first_winner_name, R.id.second_winner_name, R.id.third_winner_name};
        return ((TextView) shown(SurveyResultFragment.class).getView().findViewById(ids[place])).getText().toString();
    }

    @Test
    public void singleChoiceVoteIsCountedAndShownInResults() throws Exception {
        assertEquals("Best talk", row(0));
        open(0);
        like(1);
        answer();
        waitFor(() -> list().getVisibility() == View.VISIBLE && row(0).endsWith("\u2713"));
        assertEquals(singletonList("12"), votes(1));
        open(0);
        assertEquals("Java (2", winner(0));
        assertEquals("Kotlin (0", winner(1));
    }

    @Test
    public void singleChoiceTakesOneAnswerAndNoneIsRefused() throws Exception {
        open(0);
        answer();
        assertEquals(activity.getString(R.string.polls_not_selected), ShadowToast.getTextOfLatestToast());
        like(0);
        like(2);
        assertEquals("This poll has only one answer option", ShadowToast.getTextOfLatestToast());
        answer();
        waitFor(() -> row(0).endsWith("\u2713"));
        assertEquals(singletonList("11"), votes(1));
    }

    @Test
    public void multipleChoiceSendsEveryChosenAnswer() throws Exception {
        open(1);
        like(0);
        like(1);
        answer();
        waitFor(() -> row(1).endsWith("\u2713"));
        assertEquals(asList("21", "22"), votes(2));
        open(1);
        assertEquals("QA (1", winner(0));
        assertEquals("UX (1", winner(1));
        assertEquals(View.INVISIBLE, shown(SurveyResultFragment.class).getView().findViewById(R.id.third_winner_layout).getVisibility());
    }

    @Test
    public void offlineAnswerIsNotSent() throws Exception {
        open(1);
        like(0);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        answer();
        assertEquals(activity.getString(R.string.please_turn_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(SurveyAnswerFragment.class).isVisible());
        assertTrue(votes(2).isEmpty());
    }

    @Test
    public void pictureAnswersAreLikedOncePerPoll() throws Exception {
        open(2);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.picturePager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        View page = pager.getChildAt(0);
        assertTrue(((TextView) page.findViewById(R.id.pictureName)).getText().toString().endsWith("31 Sunset"));
        page.findViewById(R.id.pictureLikeImageView).performClick();
        waitFor(() -> row(2).endsWith("\u2713"));
        assertEquals(singletonList("31"), votes(3));
        pager.getChildAt(1).findViewById(R.id.pictureLikeImageView).performClick();
        assertEquals(activity.getString(R.string.you_already_voted), ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.pictureGetAwayLikeImageView).performClick();
        waitFor(() -> votes(3).isEmpty());
    }
}
