/*
 * Exercises the events home fragment hosted in a plain AppCompatActivity: loading the tabs online
 * and offline, map markers, applying a filter result, opening a row, the password dialog, and
 * attending or not attending. Each test starts the events server with a signed-in user in setUp
 * and stops it in tearDown. open() puts a new BaseEventFragment in the content view. tab() then
 * polls the child fragment managers until a tab of the requested type has a view, and waitShown
 * polls its adapter for an expected count, calling onRefresh every three seconds meanwhile. row()
 * forces a layout and finds a row by its title text.
 */
package org.brirelia.events;

import android.app.Activity;
import android.widget.ListView;


import de.greenrobot.event.EventBus;

import org.brirelia.activities.FilterActivity;
import org.brirelia.event.user_location.event_bus_pojo.CityNameEvent;
import org.brirelia.transport.SearchCitiesEditView;
import org.robolectric.shadows.ShadowActivity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.EventsAdapter;
import org.brirelia.activities.event.search.map.MapSearchFragment;
import org.brirelia.activities.event.search.map.tabs.BaseEventFragment;
import org.brirelia.activities.event.search.map.tabs.FriendsEventList;
import org.brirelia.activities.event.search.map.tabs.HomeEventListFragment;
import org.brirelia.activities.event.search.map.tabs.MyEventList;
import org.brirelia.activities.event.search.map.tabs.RecommendEventList;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.stub.server.ForumServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The events home screen as MainActivity shows it (app type 2: map plus My/Recommended/Friends
 * tabs), against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsHomeTest {

    /**
     * Started before each test and stopped after it, so data one test changes does not reach the
     * next.
     */
    private ForumServer server;
    private AppCompatActivity activity;
    /**
     * The fragment from the latest open(). The filter test calls onActivityResult on it directly.
     */
    private BaseEventFragment home;

    @Before
    public void setUp() throws Exception {
        server = EventsServer.start();
    }

    @After
    public void tearDown() {
        EventsServer.stop(server);
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        home = BaseEventFragment.newInstance();
        // commitNow attaches the fragment synchronously, so its child fragments can be searched
        // straight away. A second open() replaces both fields with a new activity and fragment.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, home).commitNow();
    }

    private <T extends HomeEventListFragment> T tab(final Class<T> type) throws Exception {
        // A one-slot array lets the anonymous Callable hand out its result. If more than one child
        // matches, the last one seen wins.
        final Object[] found = {null};
        EventsServer.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    // Skips null fragments and null child lists so the poll does not throw while
                    // fragments are still being set up.
                    if (f == null || f.getChildFragmentManager().getFragments() == null) continue;
                    for (Fragment child : f.getChildFragmentManager().getFragments())
                        if (type.isInstance(child) && child.getView() != null) found[0] = child;
                }
                return found[0] != null;
            }
        });
        return type.cast(found[0]);
    }

    private static List<String> shown(HomeEventListFragment tab) {
        // Reads names from the adapter, so items that are not laid out still count.
        EventsAdapter adapter = (EventsAdapter) ((RecyclerView) tab.getView().findViewById(R.id.listViewEvent)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) names.add(adapter.getItem(i).getName());
        return names;
    }

    /**
     * The cached events (read on other threads) may land in the shared buffer after the search
     * result; as a user would, pull to refresh now and then until the list settles.
     */
    private void waitShown(final HomeEventListFragment tab, final int count) throws Exception {
        // The first refresh fires three seconds after the wait starts and then every three seconds
        // (3 s, 6 s, 9 s, ...) until the count matches or waitFor fails after 40 s.
        final long[] next = {System.currentTimeMillis() + 3000};
        EventsServer.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                if (shown(tab).size() == count) return true;
                if (System.currentTimeMillis() > next[0]) {
                    next[0] += 3000;
                    tab.onRefresh();
                }
                return false;
            }
        });
    }

    private View row(HomeEventListFragment tab, String name) {
        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.listViewEvent);
        list.measure(0, 0);
        // A 4000 px high layout makes room for the short list. Only laid-out children are
        // searched, so a row beyond that height would raise the assertion error.
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // contentEquals compares the name against the TextView's CharSequence without
            // converting it to a String first.
            if (name.contentEquals(((android.widget.TextView) row.findViewById(R.id.title)).getText())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void tabsLoadFromTheServerAndFromTheDatabaseOffline() throws Exception {
        open();
        // Online, the user attends one event, three events are recommended and one comes from
        // friends.
        waitShown(tab(MyEventList.class), 1);
        assertEquals("Outsourcing Forum", shown(tab(MyEventList.class)).get(0));
        waitShown(tab(RecommendEventList.class), 3);
        waitShown(tab(FriendsEventList.class), 1);
        // Reads the map fragment's private mMap by reflection. Two markers are expected, one for
        // each event in the data that has a map position.
        final GoogleMap map = ReflectionHelpers.getField(
                activity.getSupportFragmentManager().findFragmentByTag(MapSearchFragment.class.getName()), "mMap");
        EventsServer.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() { return map.markers.size() == 2; }
        });

        // Removing the active network makes the next open() run offline. The same counts must then
        // come from what the first load stored.
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        open();
        waitShown(tab(MyEventList.class), 1);
        waitShown(tab(RecommendEventList.class), 3);
    }

    @Test
    public void theFilterNarrowsTheListByText() throws Exception {
        open();
        waitShown(tab(RecommendEventList.class), 3);
        // Builds the result the filter screen would return: the text jazz, both dates 0, city
        // index -1 and an empty category list. It is delivered with request code 777.
        Intent result = new Intent().putExtra("SEARCH_QUERY", "jazz").putExtra("SEARCH_FROM", 0L).putExtra("SEARCH_TO", 0L)
                .putExtra("SEARCH_CITY_INDEX", -1L).putExtra("SEARCH_CATEGORY_LIST", new ArrayList<>());
        home.onActivityResult(777, Activity.RESULT_OK, result);
        waitShown(tab(RecommendEventList.class), 1);
        assertEquals("Jazz night", shown(tab(RecommendEventList.class)).get(0));
    }

    @Test
    public void aRowOpensItsEventAndAPasswordIsChecked() throws Exception {
        open();
        RecommendEventList recommended = tab(RecommendEventList.class);
        waitShown(recommended, 3);
        // An event without a code opens directly: EventDetailsActivity starts and the event
        // becomes the open event in the event proxy.
        row(recommended, "Jazz night").performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Jazz night", ((EventProxy) Model.instance().getProxy("event.proxy")).getOpenEvent().getName());

        // This event has a code, so a click shows a password dialog instead of opening it. A wrong
        // code shows a toast and starts nothing.
        row(recommended, "Closed meetup").performClick();
        View dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) dialog.findViewById(R.id.event_code)).setText("1111");
        dialog.findViewById(R.id.enter_code_ok).performClick();
        assertEquals("Password incorrect!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The code held in the server data for this event does open it.
        row(recommended, "Closed meetup").performClick();
        dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) dialog.findViewById(R.id.event_code)).setText("4321");
        dialog.findViewById(R.id.enter_code_ok).performClick();
        assertEquals(EventDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void iWillAndIWillNotChangeTheEventOnTheServerAndInTheList() throws Exception {
        open();
        RecommendEventList recommended = tab(RecommendEventList.class);
        waitShown(recommended, 3);
        // Position 1 holds the jazz event, since results come back in the order forum, jazz,
        // closed. The same object is checked after the taps to see the list updated in place.
        Event jazz = ((EventsAdapter) ((RecyclerView) recommended.getView().findViewById(R.id.listViewEvent)).getAdapter()).getItem(1);
        int visitors = jazz.getTotalPeople();
        // Polls the server data under its lock until event 11 has a check-in with status 1. Then
        // the in-memory event must show status 1, be marked as mine and have one more visitor.
        row(recommended, "Jazz night").findViewById(R.id.IWillButton).performClick();
        EventsServer.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                synchronized (server.data()) {
                    com.google.gson.JsonObject c = ForumServer.find(server.array("checkins"), "event_id", 11);
                    return c != null && c.get("checkin_status").getAsInt() == 1;
                }
            }
        });
        assertEquals(1, jazz.getCheckinStatus());
        assertTrue(jazz.isMy());
        assertEquals(visitors + 1, jazz.getTotalPeople());

        // Status 2 on the server brings the visitor count back to its first value, while isMy
        // stays true.
        row(recommended, "Jazz night").findViewById(R.id.IWillNotButton).performClick();
        EventsServer.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                synchronized (server.data()) {
                    return ForumServer.find(server.array("checkins"), "event_id", 11).get("checkin_status").getAsInt() == 2;
                }
            }
        });
        assertEquals(visitors, jazz.getTotalPeople());
        assertTrue(jazz.isMy());
    }

    @Test
    public void theFilterScreenNarrowsTheListByTheCityFoundAndACategory() throws Exception {
        open();
        waitShown(tab(RecommendEventList.class), 3);
        // The filter menu item starts FilterActivity for a result. The intent is captured and the
        // filter screen built from it by hand.
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FilterActivity.class.getName(), request.intent.getComponent().getClassName());
        final FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, request.intent).setup().get();

        // what the location service posts once it has the device's city
        EventBus.getDefault().post(new CityNameEvent("Lviv"));
        // The city view must resolve the posted name to id 702550, the id the server data gives
        // that city.
        final SearchCitiesEditView city = (SearchCitiesEditView) filter.findViewById(R.id.location_search_view);
        EventsServer.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() { return city.getCity() != null && city.getCity().getId() == 702550; }
        });
        final ListView categories = (ListView) filter.findViewById(R.id.listView);
        EventsServer.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() { return categories.getAdapter().getCount() == 4; }
        });
        // Waits for four category entries, then clicks position 2. With the found city, accepting
        // must narrow the list to the jazz event alone.
        categories.performItemClick(null, 2, 2);
        shadowOf(filter).clickMenuItem(R.id.action_accept);
        assertTrue(filter.isFinishing());

        // The filter's result code and intent are delivered to the host activity by hand, after
        // which the recommended tab must drop to one event.
        shadowOf(activity).receiveResult(request.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitShown(tab(RecommendEventList.class), 1);
        assertEquals("Jazz night", shown(tab(RecommendEventList.class)).get(0));
    }
}
