/*
 * Tests the schedule screen against a ForumServer seeded through ScheduleServer.start with DATA:
 * day tabs, hall pages and the rows of each hall in time order, then the details screen of a
 * tapped row with its speakers, links, favourites and questions. The server replies
 * asynchronously, so each step polls with waitFor until the screen, the server data or the stored
 * ScheduleEvent shows the expected state. Helpers find the hall pager inside the fragment in
 * scheduleContainer and each hall's day fragment by its POSITION argument. A favourite is checked
 * in three places: the server's schedule_favorites for user 1, the stored ScheduleEvent row and
 * the star drawable's resource id.
 */
package org.brirelia.schedule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.api.ScheduleFavoriteRequest;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.schedule.api.ScheduleEvent;
import org.brirelia.schedule.new_schedule.NewEventScheduleActivity;
import org.brirelia.schedule.new_schedule.adapter.ScheduleAdapter;
import org.brirelia.schedule.new_schedule.fragment.NewScheduleDayFragment;
import org.brirelia.stub.server.ForumServer;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.DateFormatUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.withmyfrieds.db.DatabaseHelper;

import static org.brirelia.schedule.ScheduleServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The event's schedule as the event screen opens it (NewEventScheduleActivity with the event's
 * session ids), a session's details, favourites and questions, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    /** 2030-01-01 00:00 UTC and the next day, in seconds. */
    private static final long D1 = 1893456000L, D2 = D1 + 86400L;
    /**
     * Sessions are listed out of time order to test sorting. 105 belongs to event 99 and 107 has
     * no hall, and neither is expected on the two hall pages; user 2 already has 103 as a
     * favourite and asked one question on it.
     */
    private static final String DATA = "\"schedule\":["
            + session(101, D1, "Hall B", 2, D1 + 36000, "Testing at scale", "")
            + session(102, D1, "Hall A", 1, D1 + 43200, "Keynote part 2", "")
            + session(103, D1, "Hall A", 1, D1 + 32400, "Opening", ",\"description\":\"Welcome\",\"address\":\"Expo Center\","
            + "\"video_url\":\"https://video.example/1\",\"presentation_url\":\"https://slides.example/1\",\"speakers\":["
            + "{\"user_id\":0,\"name\":\"Guest Speaker\",\"company\":\"Guild\"},{\"user_id\":2,\"name\":\"Petro Shevchuk\",\"position\":\"Developer\"}]")
            + session(104, D2, "Hall A", 1, D2 + 36000, "Day two", "")
            + session(106, D1, "Hall A", 1, D1 + 39600, "", "")
            + session(107, D1, "", 0, D1 + 30600, "Registration", "")
            + "{\"id\":105,\"event_id\":99,\"day_id\":" + D1 + ",\"thread\":\"Elsewhere\",\"title\":\"Other event\"}],"
            + "\"schedule_favorites\":[{\"session_id\":103,\"user_id\":2}],"
            + "\"questions\":[{\"id\":1,\"session_id\":103,\"user_id\":2,\"user_name\":\"Petro Shevchuk\",\"question\":\"Slides?\"}]";

    private static String session(long id, long day, String hall, int sort, long start, String title, String more) {
        // Each session lasts one hour and ends with a comma so the next one can follow; more must
        // start with a comma. For example session(104, D2, "Hall A", 1, D2 + 36000, "Day two", "")
        // ends at D2 + 39600.
        return "{\"id\":" + id + ",\"event_id\":10,\"day_id\":" + day + ",\"thread\":\"" + hall + "\",\"sort\":" + sort
                + ",\"start_date\":" + start + ",\"end_date\":" + (start + 3600) + ",\"title\":\"" + title + "\"" + more + "},";
    }

    private ForumServer server;
    private NewEventScheduleActivity schedule;

    @Before
    public void setUp() throws Exception {
        server = ScheduleServer.start(DATA);
        schedule = Robolectric.buildActivity(NewEventScheduleActivity.class, intent()).setup().get();
        // Waits until the first day's first hall lists rows, so every test starts with the
        // schedule loaded.
        waitFor(() -> dayTabs().getTabCount() == 2 && pager() != null && pager().getAdapter() != null && day(0) != null && rows(0).size() > 0);
    }

    /** What the event screen sends: the event id and its session ids. */
    private static Intent intent() {
        // Passes session ids 101 to 104 and event id 10, the open event ScheduleServer sets.
        return new Intent().putIntegerArrayListExtra("extra.schedule.ids", new ArrayList<>(Arrays.asList(101, 102, 103, 104)))
                .putExtra("extra.event.id", 10L);
    }

    @After
    public void tearDown() {
        ScheduleServer.stop(server);
    }

    private TabLayout dayTabs() {
        return (TabLayout) schedule.findViewById(R.id.dayTabs);
    }

    private ViewPager pager() {
        Fragment tab = schedule.getSupportFragmentManager().findFragmentById(R.id.scheduleContainer);
        // Returns null until the container fragment has a view, so waitFor conditions can poll it
        // before the pager exists.
        return tab == null || tab.getView() == null ? null : (ViewPager) tab.getView().findViewById(R.id.pager);
    }

    private NewScheduleDayFragment day(int hall) {
        Fragment tab = schedule.getSupportFragmentManager().findFragmentById(R.id.scheduleContainer);
        // Selects the loaded day fragment whose POSITION argument matches the hall index;
        // fragments without a view are skipped.
        for (Fragment f : tab.getChildFragmentManager().getFragments())
            if (f instanceof NewScheduleDayFragment && f.getArguments().getInt(NewScheduleDayFragment.POSITION) == hall && f.getView() != null)
                return (NewScheduleDayFragment) f;
        return null;
    }

    private ListView list(int hall) {
        return (ListView) day(hall).getView().findViewById(R.id.scheduleListView);
    }

    private List<String> rows(int hall) {
        List<String> titles = new ArrayList<>();
        ScheduleAdapter adapter = (ScheduleAdapter) list(hall).getAdapter();
        // An adapter not yet set gives an empty list rather than throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) titles.add(adapter.getItem(i).getTitle());
        return titles;
    }

    private View row(int hall, int position) {
        ListView list = list(hall);
        // Laying the list out by hand makes it create its row views; the 4000 height fits all
        // rows, so getChildAt uses adapter positions.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.getChildAt(position);
    }

    private boolean marked(long session) {
        // Holds the server's data lock because the server thread changes these arrays while
        // handling requests.
        synchronized (server.data()) {
            for (JsonElement e : server.array("schedule_favorites")) {
                JsonObject mark = e.getAsJsonObject();
                // Only marks by user 1 count, so user 2's existing mark on 103 never reads as
                // marked.
                if (mark.get("session_id").getAsLong() == session && mark.get("user_id").getAsLong() == 1) return true;
            }
        }
        return false;
    }

    private boolean storedFavorite(long session) throws Exception {
        // Reads the stored row afresh; get(0) throws if the session was never stored.
        return OpenHelperManager.getHelper(schedule, DatabaseHelper.class).getDao(ScheduleEvent.class).queryForEq("id", session).get(0).isFavorite();
    }

    private static int star(ImageView view) {
        // Compares stars by the drawable resource they were created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Taps the row as a user does and opens the details screen it asks for. */
    private EventDetailsScheduleActivity details(int position) throws Exception {
        // Row positions are in hall 0; the tap goes to the data container, not the favourite star.
        row(0, position).findViewById(R.id.scheduleDataContainer).performClick();
        Intent intent = shadowOf(schedule).getNextStartedActivity();
        assertEquals(EventDetailsScheduleActivity.class.getName(), intent.getComponent().getClassName());
        EventDetailsScheduleActivity details = Robolectric.buildActivity(EventDetailsScheduleActivity.class, intent).setup().get();
        // Waits until the title, the favourite avatars and the questions have loaded, so tests can
        // assert on all three.
        waitFor(() -> text(details, R.id.tvTitle).length() > 0 && ((ViewGroup) details.findViewById(R.id.usersLogoList)).getChildCount() > 0
                && ((RecyclerView) details.findViewById(R.id.questionsRecyclerView)).getAdapter().getItemCount() > 0);
        return details;
    }

    private static String text(EventDetailsScheduleActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int avatars(EventDetailsScheduleActivity a) {
        return ((ViewGroup) a.findViewById(R.id.usersLogoList)).getChildCount();
    }

    @Test
    public void scheduleShowsDaysThenHallsThenSessionsInTimeOrder() throws Exception {
        // Day tabs are labelled from day_id, converted from seconds to milliseconds.
        assertEquals(DateFormatUtil.getDdMmmDateFormat().format(new Date(D1 * 1000L)), dayTabs().getTabAt(0).getText().toString());
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals("Hall A", pager().getAdapter().getPageTitle(0));
        assertEquals("Hall B", pager().getAdapter().getPageTitle(1));
        // Opening at 9 h, the untitled session 106 at 11 h and Keynote part 2 at 12 h after D1,
        // whatever their order in DATA.
        assertEquals(Arrays.asList("Opening", "", "Keynote part 2"), rows(0));
        assertEquals("OPENING", ((TextView) row(0, 0).findViewById(R.id.scheduleThemeTextView)).getText().toString());
        // A session with an empty title keeps its place in the list but is drawn with no height.
        assertEquals(0, row(0, 1).getHeight());
        assertEquals("KEYNOTE PART 2", ((TextView) row(0, 2).findViewById(R.id.scheduleThemeTextView)).getText().toString());

        dayTabs().getTabAt(1).select();
        // Selecting the second day rebuilds the pager, so it waits for the new hall fragment to
        // show only that day's session.
        waitFor(() -> pager() != null && pager().getAdapter() != null && day(0) != null && rows(0).equals(Arrays.asList("Day two")));
        assertEquals(1, pager().getAdapter().getCount());
    }

    @Test
    public void offlineTheStoredScheduleIsShown() throws Exception {
        server.stop();
        // With the server stopped the rows can only come from what setUp's load stored.
        schedule = Robolectric.buildActivity(NewEventScheduleActivity.class, intent()).setup().get();
        waitFor(() -> dayTabs().getTabCount() == 2 && pager() != null && pager().getAdapter() != null && day(0) != null && rows(0).size() > 0);
        assertEquals(Arrays.asList("Opening", "", "Keynote part 2"), rows(0));
    }

    @Test
    public void sessionDetailsShowTimePlaceSpeakersLinksAndWhoFavorited() throws Exception {
        EventDetailsScheduleActivity details = details(0);
        // Expected time: 9 h to 10 h after D1, with a trailing comma.
        String time = DateFormatUtil.getHhMmDateFormat().format(new Date((D1 + 32400) * 1000L)) + " - "
                + DateFormatUtil.getHhMmDateFormat().format(new Date((D1 + 36000) * 1000L)) + ",";
        assertEquals(time, text(details, R.id.tvTime));
        assertEquals(DateFormatUtil.getDdMmmDateFormat().format(new Date(D1 * 1000L)), text(details, R.id.tvDate));
        // The hall (thread) and the session's address are joined with a comma.
        assertEquals("Hall A, Expo Center", text(details, R.id.tvPlace));
        assertEquals("OPENING", text(details, R.id.tvTitle));
        assertEquals("Welcome", text(details, R.id.tvDescription));
        // One avatar, for user 2's existing favourite.
        assertEquals(1, avatars(details));

        RecyclerView speakers = (RecyclerView) details.findViewById(R.id.speakerRecycleView);
        // The list needs a layout pass before its view holders exist to be clicked.
        speakers.measure(0, 0);
        speakers.layout(0, 0, 1000, 1000);
        assertEquals(2, speakers.getAdapter().getItemCount());
        // The first speaker has user_id 0 and no profile, so a toast is shown; the second opens
        // user 2's profile.
        speakers.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(details.getString(R.string.user_have_not_profile), ShadowToast.getTextOfLatestToast());
        speakers.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent profile = shadowOf(details).getNextStartedActivity();
        assertEquals(ProfileFragmentActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("2", profile.getStringExtra("key_profile_id"));

        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://video.example/1"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        // Registers an activity for the video link's view intent so the click can resolve and
        // start it.
        shadowOf(details.getPackageManager()).addResolveInfoForIntent(browser, info);
        details.findViewById(R.id.video).performClick();
        assertEquals("https://video.example/1", shadowOf(details).getNextStartedActivity().getDataString());
    }

    @Test
    public void favoriteFromDetailsAgreesWithServerAndListsMe() throws Exception {
        EventDetailsScheduleActivity details = details(0);
        ImageView starView = details.getFavoriteImageView();
        assertEquals(R.drawable.ic_not_favorite_star, star(starView));
        starView.performClick();
        // The star click succeeds once the server holds user 1's mark, the stored row is favourite
        // and user 1's avatar joins user 2's.
        waitFor(() -> marked(103) && storedFavorite(103) && avatars(details) == 2);
        assertEquals(R.drawable.ic_star_favorite, star(starView));
        assertEquals(R.drawable.ic_star_favorite, star((ImageView) row(0, 0).findViewById(R.id.favoriteImageView)));

        starView.performClick();
        // A second click reverses all three.
        waitFor(() -> !marked(103) && !storedFavorite(103) && avatars(details) == 1);
        assertEquals(R.drawable.ic_not_favorite_star, star(starView));
    }

    @Test
    public void favoriteFromTheListChangesOnlyWhenTheServerAccepts() throws Exception {
        // Row 2 of Hall A is Keynote part 2, session 102.
        ImageView starView = (ImageView) row(0, 2).findViewById(R.id.favoriteImageView);
        starView.performClick();
        waitFor(() -> marked(102) && storedFavorite(102));
        assertEquals(R.drawable.ic_star_favorite, star(starView));

        server.stop();
        boolean[] refused = {false};
        // Records when a favourite request finishes, which with the server stopped is its failure.
        RequestQueueUtil.getQueue(schedule).addRequestFinishedListener(request -> refused[0] |= (Object) request instanceof ScheduleFavoriteRequest);
        starView.performClick();
        waitFor(() -> refused[0]);
        // After the refused request the star and the stored row stay favourite: the list only
        // changes when the server accepts.
        assertEquals(R.drawable.ic_star_favorite, star(starView));
        assertTrue(storedFavorite(102));
    }

    @Test
    public void askedQuestionIsListedAndAnEmptyOneIsNotSent() throws Exception {
        EventDetailsScheduleActivity details = details(0);
        RecyclerView questions = (RecyclerView) details.findViewById(R.id.questionsRecyclerView);
        assertEquals(1, questions.getAdapter().getItemCount());

        details.findViewById(R.id.askQuestion).performClick();
        AlertDialog empty = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirms the dialog with no question entered.
        empty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An always-true condition just runs the main looper once.
        waitFor(() -> true);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // An empty question is not sent; a new dialog is shown in place of the first one.
        assertNotSame(empty, dialog);
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.question)).setText("Where are the slides?");
        // A filled-in question is sent and added to the list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> questions.getAdapter().getItemCount() == 2);
        synchronized (server.data()) {
            assertEquals(2, server.array("questions").size());
            assertEquals("Where are the slides?", server.array("questions").get(1).getAsJsonObject().get("question").getAsString());
            // The server stores the question under user 1's full name, the signed-in user.
            assertEquals("Anna Koval", server.array("questions").get(1).getAsJsonObject().get("user_name").getAsString());
        }
        assertFalse(dialog.isShowing());
    }
}
