/*
 * Exercises the trip screens against a ForumServer that is restarted from DATA before each test:
 * hotels, bookings, train tickets and check-ins, the activity lists, the feed, the trip plan and
 * the info pages. Fragments sit either in Host, which records the last onFragmentInteraction id
 * and bundle so tests can assert routing, or in MainActivity after a drawer click. Tests seed the
 * ORMLite database with store and empty it with clear. They poll with waitUntil, which moves the
 * main looper's clock forward 20 ms per round until a condition holds.
 */
package org.brirelia.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.AboutActivity;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.tab.EventTripPlanFragment;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.activities.report.ReportActivity;
import org.brirelia.activities.train.TripPlanActivity;
import org.brirelia.activities.train.fragments.CheckinTransportListFragment;
import org.brirelia.activities.useful.UsefulActivity;
import org.brirelia.base.activities.Const;
import org.brirelia.base.activities.DrawerItem;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.base.activities.MenuManager;
import org.brirelia.core.OnFragmentInteractionListener;
import org.brirelia.feed.FeedsFragment;
import org.brirelia.feed.entities.Feed;
import org.brirelia.hotels.HotelDetailsActivity;
import org.brirelia.hotels.fragments.BookingDetailsFragment;
import org.brirelia.hotels.fragments.CheckinHotelListFragment;
import org.brirelia.hotels.fragments.FilterFragment;
import org.brirelia.hotels.fragments.HotelBookingCancelFragment;
import org.brirelia.hotels.fragments.HotelsFragment;
import org.brirelia.hotels.fragments.SortDialog;
import org.brirelia.hotels.model.SortType;
import org.brirelia.rules.RulesFragment;
import org.brirelia.stub.server.ForumServer;
import org.brirelia.taxi.fragment.taxi_type_fragment.TaxiBeforeEventFragment;
import org.brirelia.transport.api.entities.Checkin;
import org.brirelia.transport.api.entities.TrainTicket;
import org.brirelia.transport.fragments.TicketDetailsFragment;
import org.brirelia.transport.fragments.TransportFragment;
import org.brirelia.transport.fragments.TripOfferFragment;
import org.brirelia.useractivity.AllActivitiesListFragment;
import org.brirelia.useractivity.EventsListFragment;
import org.brirelia.useractivity.MyActivitiesFragment;
import org.brirelia.useractivity.TrainDetailsFragment;
import org.brirelia.useractivity.TransportListFragment;
import org.brirelia.utils.GsonUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.withmyfrieds.db.DatabaseHelper;

/** Transport, hotels, my activities, the feed, the trip plan and the info pages against the server stand-in, signed in as Anna (1). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TripTest {
    /**
     * Written with single quotes and turned into JSON by replacing every ' with ", so no value may
     * contain an apostrophe. Check-in times are in seconds, while the ticket's times are in
     * milliseconds (1500000000000). Hotel 4 belongs to event 9 and the rest to event 1. The only
     * event has id 1 but event_id 11, and info has no entry apart from report, about and rules.
     */
    static final String DATA = ("{'users':[{'id':1,'first_name':'Anna','last_name':'Koval',"
            + "'checkins':[{'id':5,'full_number':'91K','train_from':'Kyiv','train_to':'Lviv','depart_station':'Kyiv',"
            + "'arrive_station':'Lviv','depart_time':1500000000,'arrive_time':1500020000}],"
            + "'train_tickets':[{'id':7,'train_numer':'91K','depart_station':'Kyiv','arrive_station':'Lviv',"
            + "'depart_time':1500000000000,'arrive_time':1500020000000,'wagon':'4','place':'12','first_name':'Anna','last_name':'Koval'}],"
            + "'hotel_bookings':[{'id':3,'hotel_id':2,'date_from':'2026-05-01','date_to':'2026-05-03','guests':1}]}],"
            + "'tokens':{'token-anna':1},"
            + "'trip_offers':[{'station':'Lviv','title':'Shuttle','description':'To the forum'},{'station':'Odesa','title':'Boat','description':'-'}],"
            + "'hotels':[{'id':1,'event_id':1,'name':'Dnipro','address':'Khreshchatyk 1','stars':4,'price':90,'distance':2.5},"
            + "{'id':2,'event_id':1,'name':'Rus','address':'Hospitalna 4','stars':3,'price':60,'distance':0.4},"
            + "{'id':3,'event_id':1,'name':'Premier Palace','address':'Shevchenka 5','stars':5,'price':150,'distance':1.2},"
            + "{'id':4,'event_id':9,'name':'Elsewhere','stars':1,'price':10,'distance':0.1}],"
            + "'events':[{'id':1,'event_id':11,'name':'Forum','when':1500050000}],"
            + "'info':{'report':{'title':'Report','text':'Day one: 900 visitors'},'about':{'title':'About us','text':'The forum app'},"
            + "'rules':{'title':'Our rules','text':'Be on time'}}}").replace('\'', '"');

    ForumServer server;

    /** Records what its fragments ask for, as MainActivity's router receives it. */
    public static class Host extends FragmentActivity implements OnFragmentInteractionListener {
        /**
         * Stays 0 until a fragment reports an interaction.
         */
        int lastId;
        Bundle lastData;

        @Override
        public void onFragmentInteraction(int id, Bundle data) {
            // Each call overwrites the last, so only the latest id and bundle are kept.
            lastId = id;
            lastData = data;
        }

        /**
         * Loading state is ignored in this host.
         */
        @Override
        public void showLoading(boolean isShown) {
        }
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server built from DATA, so changes one test makes to
        // server.data() do not reach the next.
        server = ForumServer.start(new ByteArrayInputStream(DATA.getBytes("UTF-8")));
        // With lazy application loading on, this call creates the application now, before
        // preferences and the database are used.
        RuntimeEnvironment.getApplication();
        UserPreferences.setToken("token-anna");
        UserPreferences.setUserId("1");
        // The DB helper outlives a test (OpenHelperManager holds it), so each test starts with empty tables.
        clear(Event.class, Checkin.class, TrainTicket.class);
    }

    @After
    public void tearDown() {
        server.stop();
        // Only the token is cleared; the user id stays 1.
        UserPreferences.setToken(null);
    }

    static Host host(Fragment fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Each fragment is tagged with its class name, the same tag that shown looks up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment,
                fragment.getClass().getName()).commitNow();
        return host;
    }

    static ListView list(final Fragment fragment, final int count) throws Exception {
        // Polls until the adapter exists and holds exactly count items; a larger count keeps the
        // wait going until the timeout.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) fragment.getView().findViewById(R.id.list);
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        ListView list = (ListView) fragment.getView().findViewById(R.id.list);
        // populateItems makes the ListView create its row views, so child lookups and clicks find
        // rows.
        shadowOf(list).populateItems();
        return list;
    }

    static String row(ListView list, int position) {
        // Relies on the item's toString, and gives "null" for a null item.
        return String.valueOf(list.getAdapter().getItem(position));
    }

    @Test
    public void hotelsAreListedSortedAndFiltered() throws Exception {
        UserPreferences.setHotelsSortSearch(SortType.DISTANCE);
        // Clears any saved filter, so only the sort applies at first.
        UserPreferences.setLastHotelsSearch(null);
        HotelsFragment hotels = HotelsFragment.newInstance();
        Host host = host(hotels);
        // Hotel 4 belongs to another event and is left out. By distance the order is hotel 2
        // (0.4), hotel 3 (1.2), then hotel 1 (2.5).
        ListView list = list(hotels, 3);
        assertTrue(row(list, 0).startsWith("Rus") && row(list, 2).startsWith("Dnipro"));

        SortDialog.newInstance(new Bundle()).show(host.getSupportFragmentManager(), "sort");
        // Idles so the dialog fragment is created before it is looked up.
        idle();
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("sort");
        ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, 2, 2);
        idle();
        assertEquals(SortType.STARS, UserPreferences.getHotelsSortSearch());
        list = list(hotels, 3);
        // By stars the order is hotel 3 (5), hotel 1 (4), then hotel 2 (3).
        assertTrue(row(list, 0).startsWith("Premier Palace") && row(list, 2).startsWith("Rus"));

        FilterFragment filter = FilterFragment.newInstance(new Bundle());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, filter).addToBackStack(null).commit();
        // commit is asynchronous, so pending transactions are run before the filter's view is
        // used.
        host.getSupportFragmentManager().executePendingTransactions();
        ((EditText) filter.getView().findViewById(R.id.hotel_name)).setText(" PR ");
        filter.getView().findViewById(R.id.apply).performClick();
        idle();
        list = list(hotels, 2);
        assertTrue(row(list, 0).startsWith("Premier Palace") && row(list, 1).startsWith("Dnipro"));

        // Position 1 is now hotel 1, which becomes the hotelId extra.
        list.performItemClick(null, 1, 1);
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(1L, details.getLongExtra("hotelId", 0));
        HotelDetailsActivity activity = Robolectric.buildActivity(HotelDetailsActivity.class, details).setup().get();
        final TextView text = (TextView) activity.findViewById(R.id.info_text);
        // Waits until the details text shows hotel 1's address from the server.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.getText().toString().contains("Khreshchatyk 1");
            }
        });
    }

    /** The main screen after the drawer's item with this action. */
    static MainActivity drawer(int action) {
        // The activity is created and resumed, then idled so that posted drawer setup runs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        List<DrawerItem> items = new MenuManager().getDrawerItems(main);
        // Clicks the index of each item with this action: none if no item matches, and each one in
        // order if several do.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).action == action) main.onMenuItemClick(i);
        }
        idle();
        return main;
    }

    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        idle();
        // Idles first so committed fragments are attached. The result is null when no fragment has
        // the class name as its tag.
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    @Test
    public void myBookingsFromTheHotelsMenuOpenTheirDetailsAndCancel() throws Exception {
        MainActivity main = drawer(Const.HOTELS);
        // Menu item id 0 opens the bookings list that is looked up next.
        shown(main, HotelsFragment.class).onOptionsItemSelected(new RoboMenuItem(0));
        ListView list = list(shown(main, CheckinHotelListFragment.class), 1);
        // The row starts with booked hotel 2's name, then a newline and the booking's start date.
        assertTrue(row(list, 0).startsWith("Rus\n2026-05-01"));
        list.performItemClick(null, 0, 0);
        // The details action leads to the cancel screen, whose own action sends the cancellation.
        shown(main, BookingDetailsFragment.class).getView().findViewById(R.id.details_action).performClick();
        shown(main, HotelBookingCancelFragment.class).getView().findViewById(R.id.details_action).performClick();
        // This is the live user object in the server's data, not a copy, so the server's removal
        // shows up in it.
        final JsonObject anna = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Reads under the same lock that the server's data is guarded by.
                synchronized (server.data()) {
                    return anna.getAsJsonArray("hotel_bookings").size() == 0;
                }
            }
        });
    }

    @Test
    public void transportTicketLeadsToItsDetailsAndTripOffer() throws Exception {
        TransportFragment transport = TransportFragment.newInstance();
        Host host = host(transport);
        ListView list = list(transport, 1);
        // A ticket row reads as train number, a colon, then the departure and arrival stations
        // joined by a dash.
        assertTrue(row(list, 0).startsWith("91K: Kyiv — Lviv"));
        list.performItemClick(null, 0, 0);
        // The routing ids 108, 109 and 111 below are the values these fragments report to the
        // host.
        assertEquals(108, host.lastId);

        // The bundle reported by the row click feeds the details fragment.
        TicketDetailsFragment details = TicketDetailsFragment.newInstance(host.lastData);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, details).commitNow();
        assertTrue(((TextView) details.getView().findViewById(R.id.details_text)).getText().toString()
                .contains("Wagon 4, seat 12: Anna Koval"));
        details.getView().findViewById(R.id.details_action).performClick();
        assertEquals(109, host.lastId);

        TripOfferFragment offer = TripOfferFragment.newInstance(host.lastData);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, offer).commitNow();
        // Only the offer for the arrival station is listed, so the offer for the other station is
        // left out.
        assertEquals("Shuttle\nTo the forum", row(list(offer, 1), 0));
    }

    @Test
    public void transportCheckinOpensTrainDetailsWithItsTicket() throws Exception {
        TransportListFragment checkins = TransportListFragment.newInstance();
        Host host = host(checkins);
        ListView list = list(checkins, 1);
        list.performItemClick(null, 0, 0);
        assertEquals(111, host.lastId);
        Checkin checkin = (Checkin) host.lastData.getSerializable("checkin");
        // Before building the details, the Checkin from the bundle gets the server's ticket,
        // parsed with a plain Gson.
        checkin.setTrainTicket(new com.google.gson.Gson().fromJson(server.data().getAsJsonArray("users").get(0)
                .getAsJsonObject().getAsJsonArray("train_tickets").get(0), TrainTicket.class));

        TrainDetailsFragment details = TrainDetailsFragment.newInstance(host.lastData);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, details).commitNow();
        assertEquals("91K", ((TextView) details.getView().findViewById(R.id.train_number)).getText().toString());
        assertEquals("Kyiv — Lviv", ((TextView) details.getView().findViewById(R.id.train_route)).getText().toString());
        assertEquals("Wagon 4, seat 12: Anna Koval",
                ((TextView) details.getView().findViewById(R.id.train_ticket)).getText().toString());
    }

    @Test
    public void infoPagesShowTheServersTextOrNoResults() throws Exception {
        final ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Day one: 900 visitors".equals(((TextView) report.findViewById(R.id.info_text)).getText().toString());
            }
        });
        assertEquals("Report", report.getTitle().toString());
        final UsefulActivity useful = Robolectric.buildActivity(UsefulActivity.class).setup().get();
        // DATA's info has no entry for this page, so the no_results text is expected.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return useful.getString(R.string.no_results).equals(((TextView) useful.findViewById(R.id.info_text)).getText().toString());
            }
        });
    }

    /** Rows as names: an event's name, a check-in's train number, else the row's text. */
    static String names(ListView list) {
        // List.toString joins the names as "[a, b]".
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            names.add(item instanceof Event ? ((Event) item).getName()
                    : item instanceof Checkin ? ((Checkin) item).getFullNumber() : String.valueOf(item));
        }
        return names.toString();
    }

    static void clear(Class<?>... types) throws Exception {
        DatabaseHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        try {
            // clearTable deletes every row of each listed table, and the helper is released even
            // when that fails.
            for (Class<?> type : types) TableUtils.clearTable(db.getConnectionSource(), type);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /** Stores the rows (JSON as the server sends them). */
    @SuppressWarnings("unchecked")
    static void store(Class<?> type, String... rows) throws Exception {
        DatabaseHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        try {
            // The unchecked cast lets rows of any entity type go through one createOrUpdate call.
            Dao<Object, ?> dao = (Dao<Object, ?>) db.getDao(type);
            // Rows use single quotes as DATA does, and GsonUtils' Gson applies the app's own field
            // mapping. createOrUpdate replaces any row with the same id.
            for (String row : rows) dao.createOrUpdate(GsonUtils.getGson().fromJson(row.replace('\'', '"'), type));
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    static <T extends Fragment> T child(Fragment parent, Class<T> type) throws Exception {
        // The support library can return a null fragment list before any child is added, so that
        // case is checked first. The first child of the type is returned.
        waitUntil(() -> parent.getChildFragmentManager().getFragments() != null
                && parent.getChildFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(parent.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    @Test
    public void myActivitiesListTheirItemsLatestFirst() throws Exception {
        // Events 1 and 2 are marked as the user's own; event 3 is not.
        store(Event.class, "{'id':1,'event_id':11,'name':'Forum','when':1500050000,'is_my':true}",
                "{'id':2,'event_id':12,'name':'Meetup','when':1499000000,'is_my':true}",
                "{'id':3,'event_id':13,'name':'Not mine','when':1500060000}");
        // Adds check-in 743 to the server's live data. It departs at 1500100000, after 91K's
        // 1500000000.
        server.data().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("checkins").add(new JsonParser().parse(
                "{'id':6,'full_number':'743','depart_station':'Lviv','arrive_station':'Kyiv','depart_time':1500100000,'arrive_time':1500110000}"));
        MyActivitiesFragment activities = MyActivitiesFragment.newInstance();
        Host host = host(activities);
        // Events are listed latest first by start time: Forum (1500050000) before Meetup
        // (1499000000).
        assertEquals("[Forum, Meetup]", names(list(child(activities, EventsListFragment.class), 2)));
        assertEquals("[743, 91K]", names(list(child(activities, TransportListFragment.class), 2)));
        // the check-ins the transport tab fetched are in the whole list on this first opening too
        ListView all = list(child(activities, AllActivitiesListFragment.class), 4);
        // Merged latest first: 743 (1500100000), Forum (1500050000), 91K (1500000000), then Meetup
        // (1499000000).
        assertEquals("[743, Forum, 91K, Meetup]", names(all));
        all.performItemClick(null, 1, 1);
        Intent event = shadowOf(host).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), event.getComponent().getClassName());
        // Position 1 is Forum, and the extra carries its event_id 11, not its row id 1.
        assertEquals(11L, event.getLongExtra("EVENT_ID_TAG", 0));
    }

    /** Own events and check-ins: the second check-in sets off before Forum starts but arrives after it; Forum ends after both. */
    static AllActivitiesListFragment allActivities() throws Exception {
        // Event 2 is not the user's own; event 3's start, 5000000000, is later than everything
        // else.
        store(Event.class, "{'id':1,'event_id':11,'name':'Forum','when':1500050000,'when_end':1500300000,'is_my':true}",
                "{'id':2,'event_id':12,'name':'Not mine','when':1600000000}",
                "{'id':3,'event_id':13,'name':'Far','when':5000000000,'is_my':true}");
        store(Checkin.class, "{'id':5,'full_number':'91K','depart_time':1500000000,'arrive_time':1500020000}",
                "{'id':6,'full_number':'743','depart_time':1500040000,'arrive_time':1500090000}");
        // Ticket 7 has 91K's number and its times in milliseconds. Ticket 8 has 743's number but
        // its times in seconds. Ticket 9 has 743's times in milliseconds but the number 744.
        store(TrainTicket.class, "{'id':7,'train_numer':'91K','depart_time':1500000000000,'arrive_time':1500020000000,'wagon':'4'}",
                "{'id':8,'train_numer':'743','depart_time':1500040000,'arrive_time':1500090000,'wagon':'5'}",
                "{'id':9,'train_numer':'744','depart_time':1500040000000,'arrive_time':1500090000000,'wagon':'6'}");
        AllActivitiesListFragment all = AllActivitiesListFragment.newInstance();
        host(all);
        return all;
    }

    @Test
    public void allActivitiesGoByEventStartAndCheckinDepartureLatestFirst() throws Exception {
        // Sorted by event start and check-in departure, latest first: Far 5000000000, Forum
        // 1500050000, 743 1500040000, 91K 1500000000. The event that is not the user's own is
        // absent.
        assertEquals("[Far, Forum, 743, 91K]", names(list(allActivities(), 4)));
    }

    @Test
    public void aCheckinGetsTheTicketOfItsTrainAndTimes() throws Exception {
        AllActivitiesListFragment all = allActivities();
        Host host = (Host) all.getActivity();
        // Position 3 is 91K, which is matched to ticket 7 by number and by times in milliseconds.
        list(all, 4).performItemClick(null, 3, 3);
        assertEquals(111, host.lastId);
        assertEquals(7L, ((Checkin) host.lastData.getSerializable("checkin")).getTrainTicket().getId());
        // Position 2 is 743. Neither ticket 8 (wrong time unit) nor ticket 9 (wrong number)
        // matches, so no ticket is attached.
        list(all, 4).performItemClick(null, 2, 2);
        assertEquals(null, ((Checkin) host.lastData.getSerializable("checkin")).getTrainTicket());
    }

    /** A feed item by Petro (2): type, its event's or hotel's id and title, when (epoch s). */
    static JsonObject feed(String type, long id, String title, long timestamp) {
        // Arguments fill the template in the order type, timestamp, id, title. Gson's JsonParser
        // reads leniently, which accepts the single quotes. The author's id is a string.
        return new JsonParser().parse(String.format("{'type':'%s','timestamp':%d,'action':{'id':%d,'title':'%s'},"
                + "'user':{'id':'2','first_name':'Petro','last_name':'Shevchuk','avatar_url':''}}", type, timestamp, id, title))
                .getAsJsonObject();
    }

    @Test
    public void feedPagesBackInTime() throws Exception {
        // 35 items, alternating event and hotel, each 60 s after the one before, so item 34 is the
        // newest.
        for (int i = 0; i < 35; i++) server.array("feed").add(feed(i % 2 == 0 ? "event" : "hotel", 11, "Item " + i, 1500000000L + i * 60));
        FeedsFragment feed = FeedsFragment.newInstance();
        host(feed);
        // The first page holds 33 items, newest first.
        ListView list = list(feed, 33);
        assertEquals("Item 34", ((Feed) list.getAdapter().getItem(0)).getAction().getTitle());
        // Selecting the last loaded row makes the feed load the remaining two items.
        list.setSelection(32);
        list = list(feed, 35);
        for (int i = 0; i < 35; i++) {
            // Across both pages the titles run from 34 down to 0, with no duplicates and no gaps.
            assertEquals("Item " + (34 - i), ((Feed) list.getAdapter().getItem(i)).getAction().getTitle());
        }
    }

    @Test
    public void feedItemsOpenTheirEventHotelOrAuthor() throws Exception {
        server.array("feed").add(feed("event", 11, "Forum", 1500000300));
        server.array("feed").add(feed("hotel", 2, "Rus", 1500000200));
        // Event 99 matches no event in DATA.
        server.array("feed").add(feed("event", 99, "Gone", 1500000100));
        FeedsFragment feed = FeedsFragment.newInstance();
        Host host = host(feed);
        ListView list = list(feed, 3);

        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        // Opening the event is asynchronous, so the test waits for the started intent.
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent event = shadowOf(host).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(11L, ((Event) event.getBundleExtra("event_bundle").getParcelable("KEY_EVENT")).getEventId());

        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        Intent hotel = shadowOf(host).getNextStartedActivity();
        assertEquals(HotelDetailsActivity.class.getName(), hotel.getComponent().getClassName());
        assertEquals(2L, hotel.getLongExtra("hotelId", 0));
        assertEquals("Rus", hotel.getStringExtra("name"));

        // The avatar in row 0 opens the author's profile with id "2".
        list.getChildAt(0).findViewById(R.id.feed_avatar).performClick();
        Intent author = shadowOf(host).getNextStartedActivity();
        assertEquals(ProfileFragmentActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("2", author.getStringExtra("key_profile_id"));

        // With an unknown event, a no_results toast is shown, the loading dialog is closed and no
        // activity starts.
        list.performItemClick(null, 2, list.getAdapter().getItemId(2));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(host.getString(R.string.no_results), ShadowToast.getTextOfLatestToast());
        assertTrue("the loading dialog is closed", !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void tripPlanOpensTheTransportHotelAndTaxiSteps() throws Exception {
        Fragment plan = EventTripPlanFragment.newInstance(new Bundle());
        Host host = host(plan);
        // Parallel arrays give each step's button, the fragment it should show, and the start of
        // its first row; null means no row check, used for the taxi step.
        int[] steps = {R.id.tripPlanTransport, R.id.tripPlanHotel, R.id.tripPlanTaxi};
        Class<?>[] shown = {CheckinTransportListFragment.class, CheckinHotelListFragment.class, TaxiBeforeEventFragment.class};
        String[] rows = {"91K", "Rus\n2026-05-01", null};
        for (int i = 0; i < steps.length; i++) {
            plan.getView().findViewById(steps[i]).performClick();
            // Each click's intent builds a TripPlanActivity, whose container holds the step's
            // fragment.
            ActivityController<TripPlanActivity> controller = Robolectric.buildActivity(TripPlanActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup();
            Fragment step = controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(shown[i], step.getClass());
            if (rows[i] != null) assertTrue(names(list(step, 1)).startsWith("[" + rows[i]));
            // Each step's activity is destroyed before the next step opens its own.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aboutAndClubRulesShowTheServersPages() throws Exception {
        final AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        waitUntil(() -> "The forum app".equals(((TextView) about.findViewById(R.id.info_text)).getText().toString()));
        assertEquals("About us", about.getTitle().toString());
        final MainActivity main = drawer(Const.CLUB_RULES);
        // The rules page comes from the drawer's CLUB_RULES item, and MainActivity's title comes
        // from the server's rules entry.
        waitUntil(() -> "Be on time".equals(((TextView) shown(main, RulesFragment.class).getView().findViewById(R.id.info_text)).getText().toString()));
        assertEquals("Our rules", main.getTitle().toString());
    }

    static void idle() {
        // Runs the tasks that are due now without moving the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (true) {
            // Unlike Taxi.waitFor, this moves the main looper's clock forward 20 ms per round, so
            // delayed posts also run, and it checks the condition only after that idle.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            if (condition.call()) return;
            // Fails once 40 s of real time have passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
