/*
 * Tests the profile request and the profile editor against a ForumServer started from DATA. Before
 * each test, the session token and user id are set to user 1, and a cached own Profile is put into
 * the ProfileProxy. Server replies come back on other threads, so each test puts them in a
 * one-slot array or a condition and turns the main looper with waitUntil until they appear. The
 * edit tests type into EditText fields and click save on a fragment hosted by openEditor, then
 * read the server's stored user through user() to see what was kept.
 */
package org.brirelia.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.brirelia.Checkin;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.profile.fragment.EditProfileFragment;
import org.brirelia.activities.profile.fragment.api.ActivityUtils;
import org.brirelia.activities.profile.fragment.api.IActivity;
import org.brirelia.activities.profile.fragment.api.ProfileJSONRequest;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.stub.server.ForumServer;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.GsonUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** Fetching a profile with its activities, and editing my own, against the server stand-in (signed in as Anna, 1). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProfileEditTest {
    /**
     * Single quotes are turned into double quotes so the JSON needs no escapes. User 1 has one
     * event and one checkin, user 2 a phone in international form and user 3 a phone with spaces.
     * The tokens map gives the token set in setUp to user 1, and no user has id 99, which the 404
     * case relies on. ProfileScreenTest seeds its server from the same text.
     */
    static final String DATA = ("{'users':["
            + "{'id':1,'email':'anna@example.com','password':'p1','first_name':'Anna','last_name':'Koval',"
            + "'company':'Koval Soft','position':'CTO','phone':'+380440000001','skype':'anna.k','status':'Partners',"
            + "'avatar_url':'','events':[10],'checkins':[{'id':5,'full_number':'91K','train_from':'Kyiv','train_to':'Lviv',"
            + "'depart_station':'Kyiv','arrive_station':'Lviv','depart_time':1500000000,'arrive_time':1500020000}]},"
            + "{'id':2,'email':'petro@example.com','first_name':'Petro','last_name':'Shevchuk','phone':'+380560000002'},"
            + "{'id':3,'first_name':'Olha','last_name':'Bondar','phone':'050 123 45 67'}],"
            + "'events':[{'id':10,'event_id':10,'name':'Outsourcing Forum','address':'Kyiv Expo','when':1400000000}],"
            + "'tokens':{'token-anna':1}}").replace('\'', '"');

    /**
     * A new server is started from DATA in each setUp and stopped in tearDown, so every test
     * starts from the same stored users.
     */
    ForumServer server;

    @Before
    public void setUp() throws Exception {
        server = ForumServer.start(new ByteArrayInputStream(DATA.getBytes("UTF-8")));
        // Makes the lazily loaded application exist before UserPreferences and the proxy are
        // touched.
        RuntimeEnvironment.getApplication();
        // This token is the one DATA maps to user 1; the other tests make calls fail by setting a
        // token absent from that map.
        UserPreferences.setToken("token-anna");
        UserPreferences.setUserId("1");
        Profile own = new Profile();
        own.setId("1");
        own.setFirstName("Anna");
        own.setLastName("Koval");
        own.setPhone("+380440000001");
        // The cached profile holds only id, names and phone; the refusal test checks that this
        // cached phone is left alone.
        proxy().setProfile(own);
    }

    @After
    public void tearDown() {
        server.stop();
        // The preferences are static, so they are cleared here to keep one test's session out of
        // the next.
        UserPreferences.setToken(null);
        UserPreferences.setUserId(null);
    }

    @Test
    public void profileRequestGivesTheUserWithActivitiesLatestFirst() throws Exception {
        // Takes either the parsed Profile or the VolleyError, so waitUntil(reply) stops on
        // whichever listener fires. An array is used because the anonymous listeners can only
        // capture final locals.
        final Object[] reply = new Object[1];
        Response.Listener<JSONObject> ok = new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                reply[0] = GsonUtils.getGson().fromJson(response.toString(), Profile.class);
            }
        };
        Response.ErrorListener failed = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                reply[0] = error;
            }
        };
        RequestQueueUtil.addRequest(RuntimeEnvironment.getApplication(),
                new ProfileJSONRequest(RuntimeEnvironment.getApplication(), "1", "1816", ok, failed));
        // The listeners run on the main looper, so the wait has to keep idling it.
        waitUntil(reply);
        Profile anna = (Profile) reply[0];
        assertEquals("Koval Soft", anna.getCompany());
        // Checkins and events are merged into one list. The checkin departs at 1500000000 and the
        // event is at 1400000000, so index 0 must be the train and index 1 the event.
        List<IActivity> activities = ActivityUtils.getUserActivity(anna);
        assertEquals(2, activities.size());
        Checkin train = (Checkin) activities.get(0);
        // The Checkin holds its depart time times 1000 (1500000000 becomes 1500000000000), while
        // its transport keeps the value exactly as stored in the JSON.
        assertEquals(1500000000000L, train.getDepartTime());
        assertEquals("91K", Checkin.getCheckinTransport(train).getFullNumber());
        assertEquals(1500000000L, Checkin.getCheckinTransport(train).getDepartTime());
        assertEquals("Outsourcing Forum", ((Event) activities.get(1)).getName());

        // Clearing the slot is needed, or waitUntil would return at once on the Profile from the
        // first request.
        reply[0] = null;
        RequestQueueUtil.addRequest(RuntimeEnvironment.getApplication(),
                new ProfileJSONRequest(RuntimeEnvironment.getApplication(), "99", null, ok, failed));
        waitUntil(reply);
        // Id 99 exists in no user of DATA, so the server answers 404 and the error listener fills
        // the slot.
        assertEquals(404, ((VolleyError) reply[0]).networkResponse.statusCode);
    }

    @Test
    public void editMyProfileSavesItToTheServer() throws Exception {
        final EditProfileFragment fragment = openEditor();
        FragmentActivity activity = fragment.getActivity();
        assertEquals("Anna", text(activity, R.id.firstNameEditText));
        ((EditText) activity.findViewById(R.id.companyEditText)).setText("New Co");
        ((EditText) activity.findViewById(R.id.phoneEditText)).setText("+380441112233");
        ((EditText) activity.findViewById(R.id.statusEditText)).setText("Hiring");
        // On a valid save, the test takes the fragment's removal as the sign that the server reply
        // has been handled.
        activity.findViewById(R.id.saveProfileButton).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !fragment.isAdded();
            }
        });
        // user() returns a copy of the stored record. The last name was not edited and must still
        // be there after the save.
        JsonObject anna = user(server, 1);
        assertEquals("New Co", anna.get("company").getAsString());
        assertEquals("+380441112233", anna.get("phone").getAsString());
        assertEquals("Hiring", anna.get("status").getAsString());
        assertEquals("Koval", anna.get("last_name").getAsString());
        // The cached profile in the proxy is updated too, and the first name kept in the
        // preferences stays the same.
        assertEquals("New Co", proxy().getProfile().getCompany());
        assertEquals("Anna", UserPreferences.getUserFirstName());
    }

    @Test
    public void editRefusesEmptyNameBadEmailAndBadPhone() throws Exception {
        EditProfileFragment fragment = openEditor();
        FragmentActivity activity = fragment.getActivity();
        EditText first = (EditText) activity.findViewById(R.id.firstNameEditText);
        EditText email = (EditText) activity.findViewById(R.id.emailEditText);
        EditText phone = (EditText) activity.findViewById(R.id.phoneEditText);
        // A blank first name, an email with nothing after the at sign, and a phone in the form
        // user 3 has: each must be refused with an error on its field.
        first.setText(" ");
        email.setText("anna@");
        phone.setText("050 123 45 67");
        activity.findViewById(R.id.saveProfileButton).performClick();
        // Sleeping and then idling gives any request sent by mistake time to reach the server
        // before the checks that nothing changed.
        Thread.sleep(300);
        idle();
        assertNotNull(first.getError());
        assertNotNull(email.getError());
        assertNotNull(phone.getError());
        assertTrue(fragment.isAdded());
        assertEquals("Anna", user(server, 1).get("first_name").getAsString());
        assertEquals("+380440000001", user(server, 1).get("phone").getAsString());
        assertEquals("+380440000001", proxy().getProfile().getPhone());
        assertFalse(activity.isFinishing());
    }

    /** The editor on my profile screen's container, on the back stack, as the screen opens it. */
    private static EditProfileFragment openEditor() {
        // A bare FragmentActivity is enough as host; setup() takes it through create, start and
        // resume.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EditProfileFragment fragment = EditProfileFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                .addToBackStack(null).commit();
        // The commit is queued on the main looper, so idling is needed before the fragment's views
        // exist.
        idle();
        return fragment;
    }

    /**
     * The lookup and deep copy run while holding the lock on the server's data object, so the
     * returned JsonObject can be read after the lock is released.
     */
    static JsonObject user(ForumServer server, int id) {
        synchronized (server.data()) {
            return ForumServer.find(server.array("users"), "id", id).deepCopy();
        }
    }

    static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    static ProfileProxy proxy() {
        return (ProfileProxy) Model.instance().getProxy("profile.proxy");
    }

    /**
     * Runs the tasks already due on the paused main looper without moving its clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitUntil(final Object[] slot) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return slot[0] != null;
            }
        });
    }

    /**
     * Runs the main looper until the condition holds (replies arrive from other threads); the clock moves on
     * too, for the delayed messages of Picasso's dispatcher.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The limit is 40 seconds of real time. Each pass moves the looper clock 20 ms, runs what
        // is due, checks the condition, and then sleeps 20 ms so that threads outside the looper
        // can post their results.
        long end = System.currentTimeMillis() + 40000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
