/*
 * Covers NewsActivity's list and the NewsFragment pages of its slider against the server and the
 * local ORMLite store. The list shows cached news first and, on refresh, the server's list sorted
 * newest first, while loaded news is written back to the cache. A page counts a view, sends likes,
 * dislikes and comments, and mirrors them in the cache. Tests check the screen, the server's data
 * (read under its lock) and the cache through DatabaseHelper's news DAO.
 */
package org.brirelia.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.news.NewsActivity;
import org.brirelia.activities.news.async.SaveNewsThread;
import org.brirelia.activities.news.fragment.NewsFragment;
import org.brirelia.activities.news.fragment.NewsFragmentSlider;
import org.brirelia.activities.news.model.News;
import org.brirelia.utils.GsonUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.withmyfrieds.db.DatabaseHelper;

import java.util.Arrays;

public class NewsTest extends AreaTest {

    /**
     * News 1 has a like from user 2 and one comment; news 2 is newer by created_at.
     */
    private static final String NEWS = "{" + USERS + ",'news':["
            + "{'id':1,'title':'Old','text':'<b>old</b>','image':'','created_at':1500000000,'views':3,"
            + "'likes':[{'user_id':2,'like_type':1}],'comments':[{'id':1,'user_id':2,'text':'Hi','created_at':1500000100}]},"
            + "{'id':2,'title':'New','text':'new','image':'','created_at':1600000000}]}";

    private NewsActivity activity;

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.news_recycler_view);
    }

    private String title(int position) {
        RecyclerView list = list();
        list.measure(0, 0);
        // Tall enough that each row gets a holder; without a layout pass the lookup below returns
        // null.
        list.layout(0, 0, 480, 4000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.news_title)).getText().toString();
    }

    private int rows() {
        // 0 until the first load sets an adapter.
        return list().getAdapter() == null ? 0 : list().getAdapter().getItemCount();
    }

    private void cache(String json) {
        News[] news = GsonUtils.getGson().fromJson(json.replace('\'', '"'), News[].class);
        // run, not start, so the cache is written on this thread before the activity is built.
        new SaveNewsThread(RuntimeEnvironment.getApplication(), Arrays.asList(news)).run();
    }

    private long cachedCount() throws Exception {
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).getNewsDao().countOf();
    }

    /** Opens the row, waits for its page in the slider and returns that page's fragment. */
    private NewsFragment open(int position, final long newsId) throws Exception {
        // Lays the list out so the row's holder exists.
        title(position);
        list().findViewHolderForAdapterPosition(position).itemView.performClick();
        final NewsFragment[] page = new NewsFragment[1];
        await(() -> {
            NewsFragmentSlider slider = (NewsFragmentSlider) activity.getSupportFragmentManager()
                    .findFragmentByTag(NewsFragmentSlider.class.getName());
            if (slider == null || slider.getView() == null) return false;
            slider.getView().measure(0, 0);
            slider.getView().layout(0, 0, 480, 800);
            // Matches the page by news id, because the slider also keeps neighbouring pages.
            for (Fragment f : slider.getChildFragmentManager().getFragments())
                if (f instanceof NewsFragment && ((NewsFragment) f).getNews().getId() == newsId && f.getView() != null)
                    page[0] = (NewsFragment) f;
            return page[0] != null;
        });
        return page[0];
    }

    private JsonObject news(int index) {
        synchronized (server.data()) {
            // A copy, so the caller's checks don't read the server's object after the lock is
            // released.
            return server.data().getAsJsonArray("news").get(index).getAsJsonObject().deepCopy();
        }
    }

    @Test
    public void listShowsTheCacheThenTheServerNewestFirstAndRefreshes() throws Exception {
        startServer(NEWS);
        cache("[{'id':9,'title':'Cached','created_at':1400000000,'likes':{}}]");
        // A token the server refuses, so only the cache can fill the list.
        UserPreferences.setToken("bad-token");
        activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        await(() -> rows() == 1);
        assertEquals("Cached", title(0));
        // Cached rows count as results, so no empty message.
        assertEquals(View.GONE, activity.findViewById(R.id.no_result_message).getVisibility());

        UserPreferences.setToken("token-anna");
        activity.onRefresh();
        await(() -> rows() == 2);
        // Newest first, 1600000000 before 1500000000; the cached news is no longer in the list.
        assertEquals(Arrays.asList("New", "Old"), Arrays.asList(title(0), title(1)));
        // The cache keeps news 9 and adds the two loaded ones: 1 + 2 = 3.
        await(() -> cachedCount() == 3);

        synchronized (server.data()) {
            server.data().getAsJsonArray("news").add(new JsonParser().parse(
                    "{\"id\":3,\"title\":\"Newest\",\"created_at\":1700000000}"));
        }
        activity.onRefresh();
        await(() -> rows() == 3);
        // created_at 1700000000 puts it on top.
        assertEquals("Newest", title(0));
    }

    @Test
    public void anEmptyServerListStopsTheSpinnerAndSaysSo() throws Exception {
        startServer("{" + USERS + ",'news':[]}");
        activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // An empty list from the server shows the message.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_result_message).getVisibility());
    }

    @Test
    public void likeDislikeAndTheirUndoAreCountedOnTheServer() throws Exception {
        startServer(NEWS);
        activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        await(() -> rows() == 2);
        NewsFragment page = open(1, 1);
        final View v = page.getView();
        // Opening the page records a view, so 3 becomes 4.
        await(() -> news(0).get("views").getAsInt() == 4);
        assertEquals("1", ((TextView) v.findViewById(R.id.likeCountTextView)).getText().toString());

        click(v, R.id.likeButton);
        // The count changes at once, before the server answers.
        assertEquals("2", ((TextView) v.findViewById(R.id.likeCountTextView)).getText().toString());
        await(() -> news(0).getAsJsonArray("likes").size() == 2);

        click(v, R.id.dislikeButton);
        // Dislike replaces the own like, so likes drop back to user 2's one and dislikes become 1.
        assertEquals("1", ((TextView) v.findViewById(R.id.likeCountTextView)).getText().toString());
        assertEquals("1", ((TextView) v.findViewById(R.id.dislikeCount)).getText().toString());
        // On the server, user 1's entry now has like_type 2.
        await(() -> news(0).getAsJsonArray("likes").toString().contains("{\"user_id\":1,\"like_type\":2}"));

        // A second dislike tap undoes the dislike.
        click(v, R.id.dislikeButton);
        assertEquals("0", ((TextView) v.findViewById(R.id.dislikeCount)).getText().toString());
        await(() -> news(0).getAsJsonArray("likes").size() == 1);
        // After the undo the cache records the own like type as 0.
        await(() -> OpenHelperManager.getHelper(activity, DatabaseHelper.class).getNewsDao().queryForId(1L)
                .getLikes().getMyLikeType() == 0);
    }

    @Test
    public void commentsAreListedSentAndTheOwnOneDeleted() throws Exception {
        startServer(NEWS);
        activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        await(() -> rows() == 2);
        NewsFragment page = open(1, 1);
        final View v = page.getView();
        final RecyclerView comments = (RecyclerView) v.findViewById(R.id.commentRecyclerView);
        await(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 1);
        layout(comments);
        // The only comment is user 2's, so its delete button is hidden.
        assertEquals(View.INVISIBLE, comments.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.deleteMessageButton).getVisibility());

        // Sending with the field empty adds nothing; the count reaches 2 only after the typed
        // comment is sent.
        click(v, R.id.sendMessageButton);
        // the comment field sits below the list, whose rows also have a "message" view
        final EditText message = (EditText) ((ViewGroup) v).getChildAt(1).findViewById(R.id.message);
        message.setText("Hello");
        click(v, R.id.sendMessageButton);
        await(() -> comments.getAdapter().getItemCount() == 2);
        assertEquals(2, news(0).getAsJsonArray("comments").size());
        // The field is cleared after sending.
        assertEquals("", message.getText().toString());
        // The cached comment count follows the server.
        await(() -> OpenHelperManager.getHelper(activity, DatabaseHelper.class).getNewsDao().queryForId(1L).getCommentCount() == 2);

        layout(comments);
        // The new comment is listed first.
        View own = comments.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Hello", ((TextView) own.findViewById(R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, own.findViewById(R.id.deleteMessageButton).getVisibility());
        own.findViewById(R.id.deleteMessageButton).performClick();
        await(() -> comments.getAdapter().getItemCount() == 1);
        assertEquals(1, news(0).getAsJsonArray("comments").size());
        // The remaining comment is the original one from user 2.
        assertTrue(news(0).getAsJsonArray("comments").toString().contains("Hi"));
    }

    private static void layout(View view) {
        view.measure(0, 0);
        view.layout(0, 0, 480, 2000);
    }
}
