/*
 * Runs pushes through the app's own receiving path and checks what each one leaves behind: the
 * notification, the screen its content intent opens, and changes to stored meetings, taxi rides
 * and the open event. Every test starts with a ForumServer seeded with two users and a token for
 * user 1, and with that user signed in and notifications on. The push helper is the shared path:
 * it broadcasts the message, runs GCMService on the intent the receiver started, and looks the
 * notification up by an id equal to the push code. tearDown stops the server and unbinds
 * UserPreferences so the next test starts with its own preferences.
 */
package org.brirelia.push;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.SplashActivity;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.meeting.MeetingDAO;
import org.brirelia.activities.meeting.MeetingEnum;
import org.brirelia.activities.meeting.MeetingProxy;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.activities.news.NewsActivity;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.event.EventProxy;
import org.brirelia.gcm.GCMContract;
import org.brirelia.gcm.GCMService;
import org.brirelia.model.Model;
import org.brirelia.stub.server.ForumServer;
import org.brirelia.taxi.entity.TaxiRide;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.withmyfrieds.db.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes as the phone delivers them: the GCM broadcast with the push's data Bundle, handed by
 * Play services' receiver to GCMService. Anna (1) is signed in; Petro (2) writes to her.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushTest {
    /**
     * Title the app gives most notifications; the taxi-cancel push appends a suffix to it.
     */
    private static final String APP = "Kyiv Outsourcing Forum";
    private ForumServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Seeds two users and maps the token set below to user id 1, so server calls made while
        // handling a push run as user 1.
        server = ForumServer.start(new ByteArrayInputStream(("{\"users\":[{\"id\":1,\"first_name\":\"Anna\",\"last_name\":\"Koval\"},"
                + "{\"id\":2,\"first_name\":\"Petro\",\"last_name\":\"Shevchuk\"}],\"tokens\":{\"t-anna\":1}}").getBytes("UTF-8")));
        app = RuntimeEnvironment.getApplication();
        UserPreferences.setToken("t-anna");
        UserPreferences.setUserId("1");
        // Notifications start enabled in every test; tests of the off cases switch them off
        // themselves.
        UserPreferences.enableNotofocations(true);
    }

    /** UserPreferences binds once per process: unbound, the next test's application binds its own. */
    @After
    public void tearDown() throws Exception {
        server.stop();
        // Reaches the private static field by name, so renaming it in UserPreferences makes every
        // test fail here with NoSuchFieldException.
        Field prefs = UserPreferences.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    /** Delivers a push (key, value, ...) as the phone does; returns the notification its code makes, or null. */
    private Notification push(String... data) {
        // The action and the category of the app's package are what select the app's receiver for
        // this broadcast.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        // Arguments are read as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException, and a null value is put as a null extra, which the
        // null-code test uses.
        for (int i = 0; i < data.length; i += 2) gcm.putExtra(data[i], data[i + 1]);
        // Cleared so the next started service can only come from this broadcast and not from an
        // earlier push in the same test.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(gcm);
        // The broadcast is only delivered once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMService.class.getName(), started.getComponent().getClassName());
        // Handles the started intent synchronously, so the notification and any stored data exist
        // when this returns.
        Robolectric.buildIntentService(GCMService.class, started).create().handleIntent();
        String code = gcm.getStringExtra(GCMContract.PUSH_CODE);
        // The notification id is the push code, so code "16" is looked up as id 16; a missing
        // code, or a code that posted nothing such as 99, yields null, and a non-numeric code
        // throws NumberFormatException.
        return code == null ? null : shadowOf(notifications()).getNotification(Integer.parseInt(code));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String text(Notification n, String key) {
        // Throws NullPointerException when the key is absent, so tests only ask for extras the
        // push is expected to set.
        return n.extras.getCharSequence(key).toString();
    }

    /** The intent the notification's content intent starts. */
    private static Intent opens(Notification n) {
        // The intent saved in the content PendingIntent, which is what a tap on the notification
        // would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static void assertOpens(Class<?> screen, Notification n) {
        assertEquals(screen.getName(), opens(n).getComponent().getClassName());
    }

    private static MeetingVO meeting(String requestId) {
        List<MeetingVO> found = new MeetingDAO().getMeetingById(requestId);
        // Null when no meeting has that request id; otherwise the first match.
        return found.isEmpty() ? null : found.get(0);
    }

    /** A meeting as the app keeps it in wmf.db. */
    private static void keepMeeting(int requestId, boolean mine) {
        // Builds an in-progress meeting with user 2; mine sets the owner flag, which decides which
        // side's state the answer and location pushes change.
        MeetingVO m = new MeetingVO();
        m.setRequestId(requestId);
        m.setUserId(2);
        m.setFirstName("Petro");
        m.setLastName("Shevchuk");
        m.setStatus(MeetingEnum.IN_PROGRESS);
        m.setOwner(mine);
        ((MeetingProxy) Model.instance().getProxy(MeetingProxy.NAME)).saveMeeting(m);
    }

    @Test
    public void trainPushFromPlayServicesShowsItsTrip() {
        Notification n = push("push_code", "16", "date", "2026-05-20", "train_numer", "743",
                "train_depart_station", "Kyiv", "train_arrive_station", "Lviv", "from", "gcm-sender");
        assertEquals(APP, text(n, Notification.EXTRA_TITLE));
        assertEquals("Train 743 from Kyiv to Lviv: your trip is planned", text(n, Notification.EXTRA_TEXT));
        assertOpens(org.brirelia.activities.train.InfoActivity.class, n);
        // Building the screen from the content intent shows that the extras the notification
        // carries are enough for it to render the trip.
        android.app.Activity info = Robolectric.buildActivity(org.brirelia.activities.train.InfoActivity.class, opens(n)).setup().get();
        // Expected layout: train number, date, departure and arrival stations, each followed by a
        // newline.
        assertEquals("743\n2026-05-20\nKyiv\nLviv\n", ((TextView) info.findViewById(R.id.info_text)).getText().toString());
    }

    @Test
    public void meetingInviteAndAnswerReachTheMainScreen() {
        // The main screen is kept running so the content intents below can be delivered to it with
        // newIntent, as happens when it is already open.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("PROFILE_TAG", (android.os.Parcelable) null)).setup();
        Notification invite = push("push_code", "31", "user_id", "2", "first_name", "Petro", "last_name", "Shevchuk",
                "avatar_url", "", "company", "Dnipro Dev", "position", "Developer", "where", "Hall A", "request_id", "77",
                "phone", "+380560000002", "msg", "Coffee?", "timeStart", "1780000000");
        assertEquals("Petro Shevchuk invites you to a meeting", text(invite, Notification.EXTRA_TEXT));
        MeetingVO stored = meeting("77");
        assertEquals(MeetingEnum.IN_PROGRESS, stored.getStatus());
        assertFalse(stored.isOwner());
        // timeStart is stored as the start date unchanged, still in seconds.
        assertEquals(1780000000L, stored.getStartDate());
        assertOpens(MainActivity.class, invite);
        assertEquals("message_invaite", opens(invite).getAction());
        // Delivering the invite's intent to the running screen is what opens the invitation dialog
        // checked next.
        main.newIntent(opens(invite));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Petro Shevchuk", ((TextView) dialog.findViewById(R.id.txtUserTitle)).getText().toString());
        assertEquals("Dnipro Dev", ((TextView) dialog.findViewById(R.id.txtCompany)).getText().toString());
        dialog.dismiss();

        // The answer push changes an existing meeting, so meeting 78 must be stored as owned by
        // user 1 beforehand.
        keepMeeting(78, true);
        Notification answer = push("push_code", "32", "response", "1", "request_id", "78", "first_name", "Petro", "last_name", "Shevchuk");
        assertEquals("Petro Shevchuk accepted your meeting", text(answer, Notification.EXTRA_TEXT));
        // Response "1" moves the meeting to DONE; the declined test shows "0" moving it to
        // INGNORE.
        assertEquals(MeetingEnum.DONE, meeting("78").getStatus());
        assertEquals(78, opens(answer).getIntExtra("request_id", 0));
        main.newIntent(opens(answer));
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Petro Shevchuk accepted your meeting", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void checkInPushOpensTheEvent() {
        Notification n = push("push_code", "12", "event_id", "7", "event_name", "Forum 2026", "first_name", "Petro", "last_name", "Shevchuk");
        assertEquals("Forum 2026", text(n, Notification.EXTRA_TITLE));
        assertEquals("Petro Shevchuk checked in to Forum 2026", text(n, Notification.EXTRA_TEXT));
        assertOpens(EventDetailsActivity.class, n);
        assertEquals(7L, opens(n).getLongExtra("EVENT_ID_TAG", 0));
        // Besides the notification, the check-in push makes event 7 the open event and marks it as
        // the user's own.
        assertEquals(7L, ((EventProxy) Model.instance().getProxy(EventProxy.NAME)).getOpenEvent().getEventId());
        assertTrue(((EventProxy) Model.instance().getProxy(EventProxy.NAME)).getOpenEvent().isMy());
    }

    /** Each event push names another event (its id is its code), so each must open its own. */
    @Test
    public void eventPushesOpenTheirEvent() {
        // Each row holds the push code, the expected text, then key, value pairs; code 44 names
        // its event with "id" rather than "event_id".
        String[][] cases = {
                {"33", "Doors open at 9", "event_id", "33", "event_name", "Forum 2026", "message", "Doors open at 9"},
                {"35", "The event has been updated", "event_id", "35"},
                {"44", "New events for you", "id", "44", "msg", "New events for you"},
                {"45", "Forum 2026 starts soon", "event_id", "45", "event_name", "Forum 2026"},
                {"46", "Forum 2026 starts in a few days", "event_id", "46", "event_name", "Forum 2026"},
                {"47", "Forum 2026 starts in a few hours", "event_id", "47", "event_name", "Forum 2026"},
                {"50", "Forum 2026 has a new schedule", "event_id", "50", "event_name", "Forum 2026"}};
        for (String[] c : cases) {
            String[] data = new String[c.length];
            data[0] = "push_code";
            data[1] = c[0];
            // Turns the row into push arguments: the code and text become "push_code" and the
            // code, the pairs are copied behind them, so {"35", "The event has been updated",
            // "event_id", "35"} becomes {"push_code", "35", "event_id", "35"}.
            System.arraycopy(c, 2, data, 2, c.length - 2);
            Notification n = push(data);
            // The code is the assertion message, so a failure names the case.
            assertEquals(c[0], c[1], text(n, Notification.EXTRA_TEXT));
            assertOpens(EventDetailsActivity.class, n);
            assertEquals(c[0], Long.parseLong(c[0]), opens(n).getLongExtra("EVENT_ID_TAG", 0));
        }
        Notification news = push("push_code", "24", "event_id", "7", "event_name", "Forum 2026");
        assertEquals("News from Forum 2026", text(news, Notification.EXTRA_TEXT));
        assertOpens(org.brirelia.activities.event.InfoActivity.class, news);
        // Unlike the pushes above, code 24 opens a different screen and passes the event id as a
        // String, not a long.
        assertEquals("7", opens(news).getStringExtra("event_id"));
    }

    @Test
    public void newsProfileAndMembersPushesOpenTheirScreens() {
        Notification news = push("push_code", "43", "message", "The program is out");
        assertEquals("The program is out", text(news, Notification.EXTRA_TEXT));
        assertOpens(NewsActivity.class, news);

        Notification profile = push("push_code", "40", "company_id", "1816", "username", "Petro Shevchuk", "user_id", "2");
        assertEquals("Petro Shevchuk viewed your profile", text(profile, Notification.EXTRA_TEXT));
        assertOpens(ProfileFragmentActivity.class, profile);
        // The profile opened is user_id's, passed as a String; company_id is not checked.
        assertEquals("2", opens(profile).getStringExtra("key_profile_id"));

        Notification members = push("push_code", "48", "push_title", "To all visitors", "push_body", "Lunch is served");
        assertEquals("To all visitors", text(members, Notification.EXTRA_TITLE));
        assertEquals("Lunch is served", text(members, Notification.EXTRA_TEXT));
        assertOpens(SplashActivity.class, members);
    }

    @Test
    public void taxiPushesKeepTheCarAndOpenTheRide() throws Exception {
        // The helper is released in finally so its reference count stays balanced even if storing
        // fails.
        DatabaseHelper helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        try {
            // Ride 5 must exist before the taxi pushes, which refer to it by ride_id and
            // taxi_group_id.
            helper.getTaxiRideDao().createOrUpdate(new com.google.gson.Gson().fromJson(
                    "{\"id\":5,\"status\":1,\"is_group\":1,\"address_from\":\"Khreshchatyk 1\",\"address_to\":\"Airport\"}", TaxiRide.class));
        } finally {
            OpenHelperManager.releaseHelper();
        }
        // Code 34 carrying a car identifier puts the address in the text and the car in the
        // expanded text.
        Notification car = push("push_code", "34", "address", "Khreshchatyk 1", "ride_id", "5", "car_identifier", "AA 1234 KA");
        assertEquals("Khreshchatyk 1", text(car, Notification.EXTRA_TEXT));
        assertEquals("AA 1234 KA", text(car, Notification.EXTRA_BIG_TEXT));

        // The same code with type "2" and a passenger status of 0 is read as a passenger leaving,
        // which adds the cancel suffix to the title.
        Notification left = push("push_code", "34", "type", "2",
                "taxi_push_passenger_status", "{\"chatUser\":{\"first_name\":\"Petro\",\"last_name\":\"Shevchuk\"},\"status\":0}");
        assertEquals(APP + " (Taxi Cancelled)", text(left, Notification.EXTRA_TITLE));
        assertEquals("Petro Shevchuk left the ride", text(left, Notification.EXTRA_TEXT));

        Notification group = push("push_code", "19", "taxi_group_id", "5", "taxi_district", "Pechersk", "taxi_city", "Kyiv");
        assertEquals("A group taxi is going from Pechersk, Kyiv", text(group, Notification.EXTRA_TEXT));
        assertOpens(org.brirelia.activities.taxi.InfoActivity.class, group);
        android.app.Activity info = Robolectric.buildActivity(org.brirelia.activities.taxi.InfoActivity.class, opens(group)).setup().get();
        // The group info screen ends with the car identifier delivered by the first push, so that
        // push must have stored the car on ride 5.
        assertTrue(((TextView) info.findViewById(R.id.info_text)).getText().toString().endsWith("AA 1234 KA"));
    }

    @Test
    public void pushesAreDroppedWhenNotificationsAreOff() {
        UserPreferences.enableNotofocations(false);
        assertNull(push("push_code", "31", "user_id", "2", "first_name", "Petro", "last_name", "Shevchuk", "request_id", "79", "timeStart", "1780000000"));
        // With notifications off the push is not processed at all: the invite stores no meeting.
        assertNull(meeting("79"));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void pushWithoutAKnownCodeIsIgnored() {
        // No assertion per call: a missing code and a null code must both pass through without
        // throwing.
        push("message", "no code");
        push("push_code", null, "message", "null code");
        assertNull(push("push_code", "99", "message", "unknown code"));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void kindsSwitchedOffInSettingsAreNotShown() {
        UserPreferences.setNotificationTransportsSwitchState(false);
        UserPreferences.setNotificationMeetingsSwitchState(false);
        UserPreferences.setNotificationEventsDaysBeforeState(false);
        UserPreferences.setNotificationEventsHoursBeforeState(false);
        // Meeting 78 exists so the answer push below would have something to change if it were
        // handled.
        keepMeeting(78, true);
        assertNull(push("push_code", "11", "train_numer", "743", "depart_station", "Kyiv", "arrive_station", "Lviv", "first_name", "Petro", "last_name", "Shevchuk"));
        assertNull(push("push_code", "31", "user_id", "2", "first_name", "Petro", "last_name", "Shevchuk", "request_id", "79", "timeStart", "1780000000"));
        assertNull(push("push_code", "32", "response", "1", "request_id", "78", "first_name", "Petro", "last_name", "Shevchuk"));
        assertNull(push("push_code", "46", "event_id", "7", "event_name", "Forum 2026"));
        assertNull(push("push_code", "47", "event_id", "7", "event_name", "Forum 2026"));
        assertNull(meeting("79"));
        // Switched-off kinds are dropped before their data is applied: no new meeting, and 78
        // keeps its status.
        assertEquals(MeetingEnum.IN_PROGRESS, meeting("78").getStatus());

        // Only transports are switched back on, so only the train push is expected to show.
        UserPreferences.setNotificationTransportsSwitchState(true);
        Notification train = push("push_code", "11", "train_numer", "743", "depart_station", "Kyiv", "arrive_station", "Lviv", "first_name", "Petro", "last_name", "Shevchuk");
        assertEquals("Train 743: Petro Shevchuk is on your train", text(train, Notification.EXTRA_TEXT));
        // The departure station reaches the content intent under key_depart_station.
        assertEquals("Kyiv", opens(train).getStringExtra("key_depart_station"));
    }

    @Test
    public void declinedMeetingAnswer() {
        keepMeeting(78, true);
        Notification n = push("push_code", "32", "response", "0", "request_id", "78", "first_name", "Petro", "last_name", "Shevchuk");
        assertEquals("Petro Shevchuk declined your meeting", text(n, Notification.EXTRA_TEXT));
        assertEquals(MeetingEnum.INGNORE, meeting("78").getStatus());
        assertEquals(0, opens(n).getIntExtra("key_meeting_status", -1));
    }

    /** Push 36: the other side's location sharing changed; no notification, the meeting and the screens learn it. */
    @Test
    public void meetingGpsChangeUpdatesTheOtherSide() {
        // 80 is owned by user 1 and 81 is not, so the same geo value changes opposite sides of the
        // two meetings.
        keepMeeting(80, true);
        keepMeeting(81, false);
        assertNull(push("push_code", "36", "request_id", "80", "geo", "1"));
        assertNull(push("push_code", "36", "request_id", "81", "geo", "1"));
        // For an owned meeting the push sets the invited side's location flag and leaves the
        // owner's unset; 81 shows the reverse.
        assertTrue(meeting("80").isInvitedGpsLocation());
        assertFalse(meeting("80").isOwnerGpsLocation());
        assertTrue(meeting("81").isOwnerGpsLocation());
        assertFalse(meeting("81").isInvitedGpsLocation());
        // The push also sets the application's observable value to 1009.
        assertEquals(1009, ((BaseApplication) app).getObservable().getValue());
        // Only the last broadcast is checked, since it must be the one sent after the push was
        // handled.
        assertEquals(GCMContract.ACTION_MEETING_GPS_CHANGE, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    /** A push of a code already shown replaces its notification, which then opens the later push's event. */
    @Test
    public void aLaterPushOfTheSameCodeOpensItsOwnEvent() {
        push("push_code", "45", "event_id", "7", "event_name", "Forum 2026");
        Notification n = push("push_code", "45", "event_id", "8", "event_name", "Summit 2026");
        // Both pushes use id 45, so the second notification replaces the first.
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        assertEquals("Summit 2026 starts soon", text(n, Notification.EXTRA_TEXT));
        // The replaced notification opens event 8, so its pending intent carries the later push's
        // extras and not the first push's.
        assertEquals(8L, opens(n).getLongExtra("EVENT_ID_TAG", 0));
    }
}
