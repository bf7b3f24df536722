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

import java.io.ByteArrayInputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.report.ReportActivity;
import org.brirelia.activities.useful.UsefulActivity;
import org.brirelia.core.OnFragmentInteractionListener;
import org.brirelia.hotels.HotelDetailsActivity;
import org.brirelia.hotels.fragments.CheckinHotelListFragment;
import org.brirelia.hotels.fragments.FilterFragment;
import org.brirelia.hotels.fragments.HotelBookingCancelFragment;
import org.brirelia.hotels.fragments.HotelsFragment;
import org.brirelia.hotels.fragments.SortDialog;
import org.brirelia.hotels.model.SortType;
import org.brirelia.stub.server.ForumServer;
import org.brirelia.transport.api.entities.Checkin;
import org.brirelia.transport.api.entities.TrainTicket;
import org.brirelia.transport.fragments.TicketDetailsFragment;
import org.brirelia.transport.fragments.TransportFragment;
import org.brirelia.transport.fragments.TripOfferFragment;
import org.brirelia.useractivity.TrainDetailsFragment;
import org.brirelia.useractivity.TransportListFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** Transport, hotels and the info pages against the server stand-in, signed in as Anna (1). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TripTest {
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
            + "'info':{'report':{'title':'Report','text':'Day one: 900 visitors'}}}").replace('\'', '"');

    ForumServer server;

    /** Records what its fragments ask for, as MainActivity's router receives it. */
    public static class Host extends FragmentActivity implements OnFragmentInteractionListener {
        int lastId;
        Bundle lastData;

        @Override
        public void onFragmentInteraction(int id, Bundle data) {
            lastId = id;
            lastData = data;
        }

        @Override
        public void showLoading(boolean isShown) {
        }
    }

    @Before
    public void setUp() throws Exception {
        server = ForumServer.start(new ByteArrayInputStream(DATA.getBytes("UTF-8")));
        RuntimeEnvironment.getApplication();
        UserPreferences.setToken("token-anna");
        UserPreferences.setUserId("1");
    }

    @After
    public void tearDown() {
        server.stop();
        UserPreferences.setToken(null);
    }

    static Host host(Fragment fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment,
                fragment.getClass().getName()).commitNow();
        return host;
    }

    static ListView list(final Fragment fragment, final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) fragment.getView().findViewById(R.id.list);
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        ListView list = (ListView) fragment.getView().findViewById(R.id.list);
        shadowOf(list).populateItems();
        return list;
    }

    static String row(ListView list, int position) {
        return String.valueOf(list.getAdapter().getItem(position));
    }

    @Test
    public void hotelsAreListedSortedAndFiltered() throws Exception {
        UserPreferences.setHotelsSortSearch(SortType.DISTANCE);
        UserPreferences.setLastHotelsSearch(null);
        HotelsFragment hotels = HotelsFragment.newInstance();
        Host host = host(hotels);
        ListView list = list(hotels, 3);
        assertTrue(row(list, 0).startsWith("Rus") && row(list, 2).startsWith("Dnipro"));

        SortDialog.newInstance(new Bundle()).show(host.getSupportFragmentManager(), "sort");
        idle();
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("sort");
        ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, 2, 2);
        idle();
        assertEquals(SortType.STARS, UserPreferences.getHotelsSortSearch());
        list = list(hotels, 3);
        assertTrue(row(list, 0).startsWith("Premier Palace") && row(list, 2).startsWith("Rus"));

        FilterFragment filter = FilterFragment.newInstance(new Bundle());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, filter).addToBackStack(null).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ((EditText) filter.getView().findViewById(R.id.hotel_name)).setText(" PR ");
        filter.getView().findViewById(R.id.apply).performClick();
        idle();
        list = list(hotels, 2);
        assertTrue(row(list, 0).startsWith("Premier Palace") && row(list, 1).startsWith("Dnipro"));

        list.performItemClick(null, 1, 1);
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(1L, details.getLongExtra("hotelId", 0));
        HotelDetailsActivity activity = Robolectric.buildActivity(HotelDetailsActivity.class, details).setup().get();
        final TextView text = (TextView) activity.findViewById(R.id.info_text);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.getText().toString().contains("Khreshchatyk 1");
            }
        });
    }

    @Test
    public void bookingOpensItsDetailsAndIsCancelled() throws Exception {
        CheckinHotelListFragment bookings = CheckinHotelListFragment.getInstance();
        Host host = host(bookings);
        ListView list = list(bookings, 1);
        assertTrue(row(list, 0).startsWith("Rus\n2026-05-01"));
        list.performItemClick(null, 0, 0);
        assertEquals(125, host.lastId);

        HotelBookingCancelFragment cancel = HotelBookingCancelFragment.newInstance(host.lastData);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, cancel).addToBackStack(null).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        cancel.getView().findViewById(R.id.details_action).performClick();
        final JsonObject anna = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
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
        assertTrue(row(list, 0).startsWith("91K: Kyiv — Lviv"));
        list.performItemClick(null, 0, 0);
        assertEquals(108, host.lastId);

        TicketDetailsFragment details = TicketDetailsFragment.newInstance(host.lastData);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, details).commitNow();
        assertTrue(((TextView) details.getView().findViewById(R.id.details_text)).getText().toString()
                .contains("Wagon 4, seat 12: Anna Koval"));
        details.getView().findViewById(R.id.details_action).performClick();
        assertEquals(109, host.lastId);

        TripOfferFragment offer = TripOfferFragment.newInstance(host.lastData);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, offer).commitNow();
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
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return useful.getString(R.string.no_results).equals(((TextView) useful.findViewById(R.id.info_text)).getText().toString());
            }
        });
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
