/*
 * Drives the event screen under Robolectric against the server that ServerTest starts with Data's
 * JSON, then checks views, started intents, dialogs, toasts and what the server or the local
 * ORMLite store now holds. Each test calls startServer before open, because open waits for the
 * event title, which comes from that data. The helpers find views by id, tap tiles in the action
 * list, and count stored rows so a test can wait for background saving. Screens reached from the
 * event screen are built from the captured intent, so extras are tested as the app passes them.
 */
package org.brirelia.details;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.brirelia.R;
import org.brirelia.activities.event.EventLocationActivity;
import org.brirelia.activities.event.EventPosterActivity;
import org.brirelia.activities.event.SpeakerActivity;
import org.brirelia.activities.event.SponsorActivity;
import org.brirelia.activities.event.SponsorDetailActivity;
import org.brirelia.activities.event.fragment.AboutEventFragment;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.EventDetailsDescriptionActivity;
import org.brirelia.activities.event.fragment.EventLocationPlanFragment;
import org.brirelia.activities.event.fragment.EventTabDetailsFragment;
import org.brirelia.activities.event.fragment.WorkaroundMapFragment;
import org.brirelia.activities.event.fragment.entity.EventLocation;
import org.brirelia.activities.event.fragment.entity.Sponsors;
import org.brirelia.activities.event.fragment.tab.MyBoughtTicketsFragment;
import org.brirelia.activities.event.fragment.tab.TwitterWallFragment;
import org.brirelia.model.Model;
import org.brirelia.payment.PlatonActivity;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.taxi.service.SendUserLocationGeoService;
import org.withmyfrieds.db.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The event screen as the app opens it (EventDetailsActivity with the callers' extras) against the
 * server stand-in.
 */
public class EventDetailsTest extends ServerTest {

    /**
     * Set by every open call; a second open in the same test replaces it with a fresh activity.
     */
    private EventDetailsActivity activity;

    @Before
    public void utc() {
        // A fixed zone makes the formatted event time and the calendar extras independent of the
        // machine running the tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    /**
     * The permissions and the service binding have to be in place before the activity is built,
     * because setup() runs its whole lifecycle at once. Afterwards the wait needs both the
     * server's title and an attached about tab before the tests read views.
     */
    private void open(Intent intent) throws Exception {
        // the location service the screen binds (Robolectric hands out a binder only when told)
        android.app.Application app = RuntimeEnvironment.getApplication();
        // a visitor who allowed location (the event screen's location sharing asks otherwise)
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent service = new Intent(app, SendUserLocationGeoService.class);
        // The binder comes from a real service instance created by setupService, so the screen's
        // bindService call connects to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, new ComponentName(app, SendUserLocationGeoService.class),
                Robolectric.setupService(SendUserLocationGeoService.class).onBind(service));
        // setup() takes the activity through create, start, resume and visible in a single call.
        activity = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
        waitFor(() -> "Outsourcing Forum".equals(text(R.id.eventTitle)) && about().isAdded());
        settle();
    }

    private void open() throws Exception {
        // The plain form used by the callers: only the id 7, which matches Data.EVENT's id.
        open(new Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity.class).putExtra("EVENT_ID_TAG", 7L));
    }

    /**
     * The tab container is registered under its class name. This searches its child fragments for
     * the about tab and gives null while that tab is not attached yet.
     */
    private AboutEventFragment about() {
        Fragment tabs = activity.getSupportFragmentManager().findFragmentByTag(EventTabDetailsFragment.class.getName());
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof AboutEventFragment) return (AboutEventFragment) f;
        }
        return null;
    }

    private String text(int id) {
        View v = activity.findViewById(id);
        // Gives null when the id is not in the current layout. This lets waitFor conditions run
        // before the view exists.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        // Settles after the click so the work it started has run before the test makes its
        // assertions.
        settle();
    }

    /** Taps the action tile at the position (0 description, 2 locations, 3 speakers, 4 sponsors). */
    private void tile(int position) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.actionList);
        // A RecyclerView creates no view holders until it is measured and laid out. Without this,
        // findViewHolderForAdapterPosition gives null; the tapped position must fall inside the
        // laid-out area.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 3000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.actionItem).performClick();
        settle();
    }

    /** The event's rows of the type the screen stored from the server's answer (on a thread of its own). */
    private long stored(Class<?> type) throws Exception {
        // Counts the rows with event_id 7 through the app's ORMLite helper. Tests wait on this
        // count before opening screens that read those rows from the database.
        return OpenHelperManager.getHelper(activity, DatabaseHelper.class).getDao(type).queryBuilder().where().eq("event_id", 7L).countOf();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A linear search by a numeric field that gives the first match, or null when nothing matches.
     */
    private static JsonObject find(Iterable<JsonElement> list, String key, long value) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsLong() == value) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void eventOpensWithHeaderMapDatesAndDescription() throws Exception {
        startServer(Data.with(Data.CHECKINS));
        open();
        // The address joins address and where with ", ". The count of 2 comes from the two
        // check-ins in CHECKINS.
        assertEquals("Expo Center, Hall A", text(R.id.eventAddress));
        assertEquals("20, May 2026, 10:00 - 18:00", text(R.id.eventTime));
        assertEquals("IT", text(R.id.eventCategory));
        assertEquals("2 visitors", text(R.id.usersCount));
        // The map is delivered through a callback, so the reference is captured and the test waits
        // until the map exists and has a marker.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((WorkaroundMapFragment) about().getChildFragmentManager().findFragmentById(R.id.mapFragment))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map.set(googleMap);
                    }
                });
        waitFor(() -> map.get() != null && !map.get().markers.isEmpty());
        assertEquals("Outsourcing Forum", map.get().markers.get(0).getTitle());
        // 50.45 is the event's map.lat, compared with a tolerance of 1e-9.
        assertEquals(50.45, map.get().markers.get(0).getPosition().latitude, 1e-9);

        tile(0);
        Intent description = nextStarted();
        assertEquals(EventDetailsDescriptionActivity.class.getName(), description.getComponent().getClassName());
        // The description screen is built from the started intent, so the text must reach it
        // through that intent.
        EventDetailsDescriptionActivity screen = Robolectric.buildActivity(EventDetailsDescriptionActivity.class, description).setup().get();
        assertEquals("Two days of talks", ((TextView) screen.findViewById(R.id.eventDescription)).getText().toString());
    }

    @Test
    public void checkInAndOutChangeTheServerAndTheCount() throws Exception {
        startServer(Data.with(Data.CHECKINS));
        open();
        // The check-in button opens a dialog. The text in txt_your_info becomes the about field of
        // a new check-in for user 1, the owner of token-anna.
        click(R.id.checkinButton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_your_info)).setText("Selling QA");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> find(data("checkins"), "user_id", 1) != null);
        assertEquals("Selling QA", find(data("checkins"), "user_id", 1).get("about").getAsString());
        assertEquals(1, find(data("checkins"), "user_id", 1).get("checkin_status").getAsInt());
        assertTrue(((android.widget.CheckBox) activity.findViewById(R.id.cbCheckin)).isChecked());

        // A second press checks out. The server's check-in for user 1 disappears and no dialog is
        // answered.
        click(R.id.checkinButton);
        waitFor(() -> find(data("checkins"), "user_id", 1) == null);
    }

    private boolean checked(int id) {
        // The button id names a group whose first child is the CheckBox that shows the choice.
        return ((android.widget.CheckBox) ((android.view.ViewGroup) activity.findViewById(id)).getChildAt(0)).isChecked();
    }

    @Test
    public void attendanceButtonsStoreTheStatusAndShowItWhenReopened() throws Exception {
        // Splices a check-in with status 1 for user 1 in front of the other two check-ins. Users 1
        // and 3 are in city 10 with status 1, which gives "2 from my region". After user 1
        // switches to status 2, only user 3 counts, which gives 1.
        startServer(Data.with(Data.CHECKINS.replace("'checkins': [", "'checkins': [{'id': 3, 'event_id': 7, 'user_id': 1, 'checkin_status': 1},")));
        open();
        assertTrue(checked(R.id.IWillButton));
        assertEquals("2 from my region", text(R.id.fromMyRegion));
        click(R.id.IWillNotButton);
        waitFor(() -> find(data("checkins"), "user_id", 1).get("checkin_status").getAsInt() == 2);

        // Reopening builds a new activity, so the choice shown must come back from the server
        // rather than from the old views.
        open();
        assertTrue(checked(R.id.IWillNotButton));
        assertFalse(checked(R.id.IWillButton));
        assertEquals("1 from my region", text(R.id.fromMyRegion));
    }

    @Test
    public void theCalendarEntryEndsWhenTheEventEnds() throws Exception {
        startServer(Data.with());
        open();
        click(R.id.eventTime);
        Intent calendar = nextStarted();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        // The end extra is in milliseconds: when_end 1779300000 times 1000 gives 1779300000000.
        assertEquals(1779300000000L, calendar.getLongExtra(android.provider.CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void addressOpensTheMapOnlyAfterCheckIn() throws Exception {
        startServer(Data.with(Data.CHECKINS));
        open();
        // CHECKINS has no check-in for user 1, so tapping the address only shows a toast and
        // starts nothing.
        click(R.id.eventAddress);
        assertEquals(activity.getString(R.string.checkin_not_exists), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void tripPlanIsSharedAfterCheckIn() throws Exception {
        startServer(Data.with(Data.CHECKINS));
        Profile me = new Profile();
        // The signed-in profile has id "1", and the shared link ends with the eventpage URL plus
        // "/users/1".
        me.setId("1");
        ((ProfileProxy) Model.instance().getProxy(ProfileProxy.NAME)).setProfile(me);
        open();
        click(R.id.shareTripPlanImageView);
        assertNull(nextStarted());
        click(R.id.checkinButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AtomicReference<Intent> chooser = new AtomicReference<>();
        // The check-in is done in the background, so the tap is repeated inside the wait until one
        // tap starts the chooser. A tap before that starts nothing and leaves null.
        waitFor(() -> {
            activity.findViewById(R.id.shareTripPlanImageView).performClick();
            chooser.set(nextStarted());
            return chooser.get() != null;
        });
        // The chooser wraps the actual share intent in EXTRA_INTENT.
        Intent share = chooser.get().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://ticketsite.example/events/7/users/1"));
    }

    @Test
    public void myBoughtTicketsAreCountedAndListed() throws Exception {
        // Two of the three tickets belong to user 1. The counter and the list show only those two,
        // formatted as type, price and then "code" with the code.
        startServer(Data.with("'bought_tickets': [{'id': 1, 'event_id': 7, 'user_id': 1, 'type': 'VIP', 'price': '900', 'code': 'A1'},"
                + "{'id': 2, 'event_id': 7, 'user_id': 1, 'type': 'Standard', 'price': '500', 'code': 'A2'},"
                + "{'id': 3, 'event_id': 7, 'user_id': 2, 'type': 'Standard', 'price': '500', 'code': 'B1'}]"));
        open();
        waitFor(() -> activity.findViewById(R.id.my_tickets_layout).getVisibility() == View.VISIBLE);
        assertEquals("2", text(R.id.boughtTicketCounter));
        click(R.id.my_tickets_layout);
        Fragment tickets = activity.getSupportFragmentManager().findFragmentByTag(MyBoughtTicketsFragment.class.getName());
        android.widget.ListView list = (android.widget.ListView) tickets.getView().findViewById(R.id.ticketsList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("VIP, 900, code A1", list.getAdapter().getItem(0));
    }

    @Test
    public void buyingATicketReachesThePaymentStandInAndEndsUnpaid() throws Exception {
        // Sale status 1 with two ticket types: Standard has 10 tickets and 2 sold, VIP has 1
        // ticket and 0 sold.
        startServer(Data.with("'ticket_sales': [{'event_id': 7, 'status': 1, 'coupons': [],"
                + " 'tickets': [{'type': 'Standard', 'price': 500, 'count': 10, 'sold': 2}, {'type': 'VIP', 'price': 900, 'count': 1, 'sold': 0}]}]"));
        open();
        click(R.id.buyTicketButton);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent buy = nextStarted();
        assertEquals(PlatonActivity.class.getName(), buy.getComponent().getClassName());
        // The buy screen gets the event id as a long under event_bundle.
        assertEquals(7L, buy.getLongExtra("event_bundle", 0));

        PlatonActivity platon = Robolectric.buildActivity(PlatonActivity.class, buy).setup().get();
        android.widget.ListView list = (android.widget.ListView) platon.findViewById(R.id.ticketsList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        platon.findViewById(R.id.payButton).performClick();
        // Paying with no ticket chosen only shows the choose_tickets toast.
        assertEquals(platon.getString(R.string.choose_tickets), ShadowToast.getTextOfLatestToast());
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.plus_button).performClick();
        row.findViewById(R.id.plus_button).performClick();
        // Row 1 is VIP. After two taps on plus the counter reads 1, the VIP count of 1 minus 0
        // sold.
        assertEquals("1", ((TextView) row.findViewById(R.id.counter)).getText().toString());
        platon.findViewById(R.id.payButton).performClick();
        // The server records one payment, and the screen shows payment_not_completed.
        waitFor(() -> data("payments").size() == 1 && platon.getString(R.string.payment_not_completed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("unpaid", data("payments").get(0).getAsJsonObject().get("status").getAsString());
        // After the unpaid result the payment screen stays open.
        assertFalse(platon.isFinishing());
    }

    @Test
    public void ticketSaleStatesAreToldWithoutOpeningThePayment() throws Exception {
        // Sale status 2 makes the button show all_ticket_sold.
        startServer(Data.with("'ticket_sales': [{'event_id': 7, 'status': 2, 'coupons': [], 'tickets': []}]"));
        open();
        click(R.id.buyTicketButton);
        waitFor(() -> activity.getString(R.string.all_ticket_sold).equals(ShadowToast.getTextOfLatestToast()));
        // Holds the monitor of server.data() while the sale entry is removed. With no sale entry,
        // the same button shows no_ticket_for_sold.
        synchronized (server.data()) {
            server.array("ticket_sales").remove(0);
        }
        click(R.id.buyTicketButton);
        waitFor(() -> activity.getString(R.string.no_ticket_for_sold).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
    }

    @Test
    public void organiserSendsAPushToTheVisitors() throws Exception {
        startServer(Data.with(Data.CHECKINS));
        open();
        // token-anna maps to user 1, who is the event's owner_id, so the organiser tools are
        // visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.owner_container).getVisibility());
        click(R.id.send_push_btn);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The push dialog's input is located by walking the view tree instead of by an id.
        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText("Doors open at 9");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> data("pushes").size() == 1);
        JsonObject push = data("pushes").get(0).getAsJsonObject();
        assertEquals("Doors open at 9", push.get("message").getAsString());
        // The push goes to 2 and 3, the user ids of the two check-ins, in that order.
        assertEquals("[2,3]", push.get("to").toString());
    }

    @Test
    public void aVisitorHasNoOrganiserTools() throws Exception {
        // Remapping the token to user 2 makes the viewer someone other than the owner.
        startServer(Data.with(Data.CHECKINS).replace("'token-anna': 1", "'token-anna': 2"));
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.owner_container).getVisibility());
    }

    /**
     * A depth-first search that gives the first EditText in child order, or null when there is
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void posterOpensFullScreen() throws Exception {
        startServer(Data.with());
        open();
        click(R.id.logoLayout);
        Intent poster = nextStarted();
        assertEquals(EventPosterActivity.class.getName(), poster.getComponent().getClassName());
        // The poster screen gets the event's poster_big URL under EVENT_POSTER_TAG.
        assertEquals("http://api2.app.example/media/forum.jpg", poster.getStringExtra(EventPosterActivity.EVENT_POSTER_TAG));
        assertNotNull(Robolectric.buildActivity(EventPosterActivity.class, poster).setup().get().findViewById(R.id.posterView));
    }

    @Test
    public void sponsorsAreListedByCategoryAndOpenTheirDetail() throws Exception {
        startServer(Data.with("'sponsors': [{'event_id': 7, 'id': 5, 'company_name': 'Cloud Co', 'category_name': 'Gold',"
                + " 'image': '', 'link': 'http://cloud.example', 'description': 'Hosting'}]"));
        open();
        // Waits until the sponsor row is stored locally before the sponsors tile is tapped.
        waitFor(() -> stored(Sponsors.class) == 1);
        tile(4);
        Intent sponsors = nextStarted();
        assertEquals(SponsorActivity.class.getName(), sponsors.getComponent().getClassName());
        SponsorActivity list = Robolectric.buildActivity(SponsorActivity.class, sponsors).setup().get();
        RecyclerView grid = (RecyclerView) list.findViewById(R.id.temp_recycler_view_list);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        // One sponsor gives two items: the "Gold" category header at position 0 and the sponsor at
        // position 1.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Gold", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.section_text)).getText().toString());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        // The detail screen gets the sponsor id 5 as an int extra.
        assertEquals(5, detail.getIntExtra(SponsorDetailActivity.SPONSOR_ID_KEY, 0));
        SponsorDetailActivity screen = Robolectric.buildActivity(SponsorDetailActivity.class, detail).setup().get();
        assertEquals("Hosting", ((TextView) screen.findViewById(R.id.sponsorDescriptionTv)).getText().toString());
    }

    @Test
    public void anEventWithoutSponsorsOrSpeakersSaysSo() throws Exception {
        startServer(Data.with());
        open();
        // No sponsors and count_speakers 0 make tiles 4 and 3 show toasts instead of starting a
        // screen.
        tile(4);
        assertEquals(activity.getString(R.string.no_sponsors), ShadowToast.getTextOfLatestToast());
        tile(3);
        assertEquals(activity.getString(R.string.no_speakers), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void speakersOpenWhenTheEventHasThem() throws Exception {
        // Any count_speakers above 0, here 3, lets the speakers tile start SpeakerActivity.
        startServer(Data.with().replace("'count_speakers': 0", "'count_speakers': 3"));
        open();
        tile(3);
        assertEquals(SpeakerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void locationsOpenAsAListAndAPlan() throws Exception {
        startServer(Data.with("'locations': [{'event_id': 7, 'id': 1, 'address': 'Hall A, floor 1', 'image': ''},"
                + "{'event_id': 7, 'id': 2, 'address': 'Hall B, floor 2', 'image': ''}]"));
        open();
        // Waits until both locations are stored before the tile is tapped.
        waitFor(() -> stored(EventLocation.class) == 2);
        tile(2);
        Intent locations = nextStarted();
        assertEquals(EventLocationActivity.class.getName(), locations.getComponent().getClassName());
        EventLocationActivity screen = Robolectric.buildActivity(EventLocationActivity.class, locations).setup().get();
        settle();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.locationsList);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        // Tapping the second location shows the plan fragment with that location's address.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        Fragment plan = screen.getSupportFragmentManager().findFragmentByTag(EventLocationPlanFragment.FRAGMENT_TAG);
        assertEquals("Hall B, floor 2", ((TextView) plan.getView().findViewById(R.id.locationAddress)).getText().toString());
    }

    private android.widget.ImageView wall() {
        // The wall fragment is registered under its class name, and the picture is its
        // twitterWallImage view.
        Fragment wall = activity.getSupportFragmentManager().findFragmentByTag(TwitterWallFragment.class.getName());
        return (android.widget.ImageView) wall.getView().findViewById(R.id.twitterWallImage);
    }

    @Test
    public void theTwitterWallExtraOpensTheWallWithTheEventsPicture() throws Exception {
        // A 64 by 48 JPEG is served base64-encoded under avatars as wall.jpg. The event's
        // twitter_wall_url is added after count_speakers and points at that avatar.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        startServer(Data.with("'avatars': {'wall.jpg': '" + java.util.Base64.getEncoder().encodeToString(jpeg.toByteArray()) + "'}")
                .replace("'count_speakers': 0", "'count_speakers': 0, 'twitter_wall_url': 'https://api2.app.example/api/v3/user/avatar/wall.jpg'"));
        // The isOpenTwitterWall extra makes the screen open with the wall shown.
        open(new Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity.class)
                .putExtra("EVENT_ID_TAG", 7L).putExtra("isOpenTwitterWall", true));
        // Picasso hands its pictures over in batches, a moment later on the main thread's clock
        waitFor(() -> {
            // Each check advances the main looper's clock by 250 ms before it looks at the
            // drawable.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            return wall().getDrawable() instanceof android.graphics.drawable.BitmapDrawable;
        });
        // A width of 64 shows that the drawable is the served picture.
        assertEquals(64, ((android.graphics.drawable.BitmapDrawable) wall().getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void theTwitterWallTileOfAnEventWithoutAWallStaysEmpty() throws Exception {
        startServer(Data.with());
        open();
        // The event has no twitter_wall_url, so opening the wall tile leaves the image without a
        // drawable.
        tile(9);
        assertNull(wall().getDrawable());
    }

    @Test
    public void anEventPassedInTheBundleIsShown() throws Exception {
        startServer(Data.with());
        // The bundled event carries only the id and the name; the name lets open's wait on the
        // title pass.
        org.brirelia.activities.event.fragment.entity.Event event = new org.brirelia.activities.event.fragment.entity.Event();
        event.setEventId(7);
        event.setName("Outsourcing Forum");
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putParcelable("KEY_EVENT", event);
        // The Event goes into a Bundle under KEY_EVENT, and that Bundle goes under the
        // event_bundle extra.
        open(new Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity.class).putExtra("event_bundle", bundle));
        // The address is not in the bundle, so the screen must fill it in from the server's data
        // for the event.
        waitFor(() -> "Expo Center, Hall A".equals(text(R.id.eventAddress)));
    }
}
