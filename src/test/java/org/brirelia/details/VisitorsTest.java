/*
 * Opens the visitors tabs of event 7 for a signed-in profile and checks several behaviours: the
 * rows each tab lists, marking a favourite, opening a profile, server search, loading the next
 * page, and sharing from an empty friends tab. open() loads the data set, installs the profile (id
 * 1, city id 10) in the model, and starts UserEventTabActivity with the event in the EVENT_TAG
 * extra. page() finds a tab by its order among the attached EventUserListFragment instances, and
 * list() forces a layout so rows can be read and clicked. The lists fill asynchronously, so tests
 * wait on row counts before asserting.
 */
package org.brirelia.details;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.widget.WebDialog;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.tab.EventUserListFragment;
import org.brirelia.activities.login.api.FacebookLoginActivity;
import org.brirelia.activities.people.UserEventTabActivity;
import org.brirelia.activities.people.UserTabFragment;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The visitors tabs (all, friends, my region, favourite) of event 7 as the event screen opens them.
 */
public class VisitorsTest extends ServerTest {

    /**
     * Set by open(). Every helper reads through it, so open() must run before any of them.
     */
    private UserEventTabActivity activity;

    /**
     * The profile is installed before the activity is built so the tabs load with it. The event
     * supplies the name and page url that the share tests look for.
     */
    private void open(String data) throws Exception {
        startServer(data);
        Profile me = new Profile();
        me.setId("1");
        me.setCity("Kyiv");
        me.setCityId(10);
        ((ProfileProxy) Model.instance().getProxy(ProfileProxy.NAME)).setProfile(me);
        Event event = new Event();
        event.setEventId(7);
        event.setName("Outsourcing Forum");
        event.setTotalPeople(2);
        event.setPageUrl("http://ticketsite.example/events/7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserEventTabActivity.class).putExtra("EVENT_TAG", event);
        activity = Robolectric.buildActivity(UserEventTabActivity.class, intent).setup().get();
        // Waits until page(3), the favourite tab, exists and has a view before any tab is touched.
        waitFor(() -> page(3) != null && page(3).getView() != null);
        settle();
    }

    /** The list page of a tab: 0 all, 1 friends, 2 my region, 3 favourite. */
    private EventUserListFragment page(int tab) {
        // Counts only EventUserListFragment instances, in the order the manager returns them.
        // seen++ == tab compares before it increments, so tab 0 matches the first such fragment
        // and tab 3 the fourth. Returns null when fewer pages are attached, which the wait in
        // open() relies on.
        int seen = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof EventUserListFragment && seen++ == tab) return (EventUserListFragment) f;
        }
        return null;
    }

    private RecyclerView list(int tab) {
        // Lays the list out on every call, so view holders exist for the rows that name() and the
        // clicks reach.
        RecyclerView list = (RecyclerView) page(tab).getView().findViewById(R.id.event_people_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The rows a tab shows: its list comes from the server after the tab is built. */
    private int rows(int tab) {
        return list(tab).getAdapter().getItemCount();
    }

    private String name(int tab, int row) {
        return ((TextView) list(tab).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.textViewUserName)).getText().toString();
    }

    @Test
    public void tabsShowAllFriendsMyRegionAndFavourites() throws Exception {
        open(Data.with(Data.CHECKINS));
        // With the default data the all tab shows both checked-in visitors, the friends tab one
        // and the my-region tab one. All three counts must hold at the same time.
        waitFor(() -> rows(0) == 2 && rows(1) == 1 && rows(2) == 1);
        assertEquals("Petro Shevchuk", name(1, 0));
        assertEquals("Dnipro Dev", ((TextView) list(1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textViewUserPosition)).getText().toString());
        assertEquals("Olena Bondar", name(2, 0));
        // The favourite tab has no favourites yet, so its list is hidden rather than shown empty.
        assertEquals(View.GONE, list(3).getVisibility());
    }

    @Test
    public void aFavouriteIsMarkedOnTheServer() throws Exception {
        open(Data.with(Data.CHECKINS));
        waitFor(() -> rows(0) == 2);
        // Taps the favourite control on row 1 of the all tab. The wait then passes only once user
        // 1's favorites on the server equals exactly [3].
        list(0).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.user_favorite).performClick();
        waitFor(() -> {
            // The loop returns at the first user with id 1, and returns false if there is no such
            // user, so the wait keeps polling.
            for (JsonElement u : data("users")) {
                if (u.getAsJsonObject().get("id").getAsInt() == 1) return u.getAsJsonObject().has("favorites")
                        && u.getAsJsonObject().get("favorites").toString().equals("[3]");
            }
            return false;
        });
    }

    @Test
    public void aVisitorOpensTheirProfile() throws Exception {
        open(Data.with(Data.CHECKINS));
        waitFor(() -> rows(1) == 1);
        list(1).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileFragmentActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the visitor id as a string and the event id as a long.
        // getLongExtra returns the default 0 if the extra was stored with another type, so 7L only
        // matches a long extra.
        assertEquals("2", profile.getStringExtra("key_profile_id"));
        assertEquals(7L, profile.getLongExtra("event_id", 0));
    }

    @Test
    public void searchAsksTheServerAndShowsTheMatches() throws Exception {
        open(Data.with(Data.CHECKINS));
        waitFor(() -> rows(0) == 2);
        // Calls the activity's search entry directly for tab 0 with a partial lower-case text. One
        // row must remain afterwards.
        activity.OnFragmentSearchVisitors(0, "olen");
        waitFor(() -> list(0).getAdapter().getItemCount() == 1);
        assertEquals("Olena Bondar", name(0, 0));
    }

    @Test
    public void theNextPageIsLoadedWhenTheListIsScrolledToItsEnd() throws Exception {
        StringBuilder users = new StringBuilder();
        StringBuilder checkins = new StringBuilder();
        // Adds 35 guests (ids 10 to 44) in city 99, each with a check-in to event 7. Only the
        // first check-in has no leading comma, because it opens the array.
        for (int i = 10; i < 45; i++) {
            users.append(", {'id': ").append(i).append(", 'first_name': 'Guest', 'last_name': '").append(i).append("', 'city_id': 99}");
            checkins.append(i == 10 ? "" : ", ").append("{'id': ").append(i).append(", 'event_id': 7, 'user_id': ").append(i).append(", 'checkin_status': 1}");
        }
        // Splices the guests into the users array by replacing its closing text. This requires the
        // last user entry to end exactly with 'city_id': 10}].
        open(Data.with("'checkins': [" + checkins + "]").replace("'city_id': 10}]", "'city_id': 10}" + users + "]"));
        // The first load holds 30 of the 35 rows. Scrolling far past the end must bring the
        // remaining 5, giving 35.
        waitFor(() -> rows(0) == 30);
        list(0).scrollBy(0, 100000);
        waitFor(() -> list(0).getAdapter().getItemCount() == 35);
    }

    @Test
    public void anEmptyFriendsTabOffersToShareTheEvent() throws Exception {
        // Empties the friend list so the friends tab shows its empty state with the share buttons.
        open(Data.with(Data.CHECKINS).replace("'friends': [2]", "'friends': []"));
        View share = page(1).getView().findViewById(R.id.imageButtonTwitter);
        share.performClick();
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        // The tweet url's text parameter must start with the event name, form-encoded with + for
        // each space.
        assertTrue(tweet.getData().toString().startsWith("https://twitter.com/intent/tweet?text=Outsourcing+Forum"));
    }

    @Test
    public void anEmptyFriendsTabSharesTheEventToFacebookAfterSigningIn() throws Exception {
        open(Data.with(Data.CHECKINS).replace("'friends': [2]", "'friends': []"));
        page(1).getView().findViewById(R.id.imageButtonFacebook).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookLoginActivity.class.getName(), started.getComponent().getClassName());
        FacebookLoginActivity signIn = Robolectric.buildActivity(FacebookLoginActivity.class, started).setup().get();
        // Submitting with an empty email must put an error on the field, so the first tap does not
        // complete sign-in.
        signIn.findViewById(R.id.vk_login_ok).performClick();
        assertNotNull(((EditText) signIn.findViewById(R.id.vk_email)).getError());
        ((EditText) signIn.findViewById(R.id.vk_email)).setText("anna@example.com");
        signIn.findViewById(R.id.vk_login_ok).performClick();
        // Hands the sign-in result back to the tab activity by hand, because Robolectric does not
        // pass results between activities itself.
        shadowOf(activity).receiveResult(started, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        settle();
        // The feed dialog is the latest dialog shown. The url its web view last loaded must carry
        // the event name with %20 for spaces and the page url fully percent-encoded.
        WebDialog feed = (WebDialog) ShadowDialog.getLatestDialog();
        String url = shadowOf(findWebView(feed.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.contains("name=Outsourcing%20Forum"));
        assertTrue(url, url.contains("link=http%3A%2F%2Fticketsite.example%2Fevents%2F7"));
    }

    /**
     * Searches depth-first from the given view, children in index order, and returns the first
     * WebView it finds, or null if there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
