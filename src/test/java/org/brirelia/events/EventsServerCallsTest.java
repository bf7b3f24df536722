/*
 * Sends the list's requests through the shared Volley queue and checks the replies. Covered are
 * searches by text, city, dates and category; the user's own and a company's events; a check-in
 * with status 2; and the password fields of an event with a code. send() queues a request and
 * polls the main looper until the listener or error listener fills a one-slot reply array,
 * rethrowing any VolleyError. Each search is an anonymous JSONArrayRequest subclass forced to
 * POST. The server is started before and stopped after each test.
 */
package org.brirelia.events;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.brirelia.activities.event.api.Category;
import org.brirelia.activities.event.api.CheckinJSONRequest;
import org.brirelia.activities.event.api.EventSearchRequest;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.api.CompanyRequest;
import org.brirelia.core.EncryptUtils;
import org.brirelia.core.api.JSONArrayRequest;
import org.brirelia.event.api.MyEventRequest;
import org.brirelia.event.thread_utils.GetAllEventsRunnable;
import org.brirelia.event.thread_utils.ParseEventResultRunnable;
import org.brirelia.stub.server.ForumServer;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.web.params.RestUrls;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The list's server calls against the stand-in: the search the home screen sends, my events and
 * company events downloaded and stored, check-in from a row, and the event password.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsServerCallsTest {

    /**
     * The Robolectric application, used to reach the request queue and the stored data.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ForumServer server;

    @Before
    public void setUp() throws Exception {
        server = EventsServer.start();
    }

    @After
    public void tearDown() {
        EventsServer.stop(server);
    }

    /**
     * reply must be the same array the request's listeners write into. A VolleyError found there
     * is thrown; any other value is cast to T unchecked, so a wrong type fails as a
     * ClassCastException at the caller.
     */
    private <T> T send(final Request<T> request, final Object[] reply) throws Exception {
        RequestQueueUtil.addRequest(context, request);
        EventsServer.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() { return reply[0] != null; }
        });
        if (reply[0] instanceof VolleyError) throw (VolleyError) reply[0];
        @SuppressWarnings("unchecked") T t = (T) reply[0];
        return t;
    }

    private Response.Listener<JSONArray> arrayInto(final Object[] reply) {
        return new Response.Listener<JSONArray>() {
            @Override public void onResponse(JSONArray response) { reply[0] = response; }
        };
    }

    private Response.ErrorListener errorInto(final Object[] reply) {
        return new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) { reply[0] = error; }
        };
    }

    private static List<String> names(JSONArray events) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) names.add(events.getJSONObject(i).getString("name"));
        return names;
    }

    private List<String> search(EventSearchRequest body) throws Exception {
        Object[] reply = {null};
        // Overrides getMethod to POST so the search object is sent as the request body.
        return names(send(new JSONArrayRequest(RestUrls.EVENT_ALL, body, arrayInto(reply), errorInto(reply)) {
            @Override public int getMethod() { return Request.Method.POST; }
        }, reply));
    }

    @Test
    public void searchByTextCityDatesAndCategories() throws Exception {
        EventSearchRequest all = new EventSearchRequest();
        // Given only a start date of now and a limit of 100, all three future events come back in
        // this order.
        all.setDateFrom(System.currentTimeMillis());
        all.setLimit(100);
        assertEquals(Arrays.asList("Outsourcing Forum", "Jazz night", "Closed meetup"), search(all));

        EventSearchRequest text = new EventSearchRequest();
        // Upper-case text still matches the event, so text matching ignores case.
        text.setQuery("FORUM");
        assertEquals(Arrays.asList("Outsourcing Forum"), search(text));

        EventSearchRequest city = new EventSearchRequest();
        // 702550 is the id the server data gives Lviv, which leaves only the jazz event.
        city.setCity(702550L);
        assertEquals(Arrays.asList("Jazz night"), search(city));

        EventSearchRequest dates = new EventSearchRequest();
        // Searches from FUTURE + 2 days (in milliseconds) to FUTURE + 6 days, formatted with the
        // request's own date format. The forum at FUTURE and the meetup at FUTURE + 10 days fall
        // outside; jazz at FUTURE + 5 days falls inside.
        dates.setDateFrom((EventsServer.FUTURE + 2 * EventsServer.DAY) * 1000);
        dates.setDateTo(EventSearchRequest.dateFormat.format(new java.util.Date((EventsServer.FUTURE + 6 * EventsServer.DAY) * 1000)));
        assertEquals(Arrays.asList("Jazz night"), search(dates));

        EventSearchRequest category = new EventSearchRequest();
        category.setCategory(Arrays.asList(new Gson().fromJson("{\"id\":2,\"name\":\"Music\"}", Category.class)));
        assertEquals(Arrays.asList("Jazz night"), search(category));
    }

    @Test
    public void myAndCompanyEventsAreDownloadedAndStored() throws Exception {
        Object[] reply = {null};
        // Only the forum comes back, the one event where user 1 has a check-in.
        JSONArray mine = send(new MyEventRequest(RestUrls.EVENT_ALL, arrayInto(reply), errorInto(reply)), reply);
        assertEquals(Arrays.asList("Outsourcing Forum"), names(mine));

        final List<List<Event>> shown = new ArrayList<>();
        ParseEventResultRunnable.OnMainEventShowResultListener listener = new ParseEventResultRunnable.OnMainEventShowResultListener() {
            @Override public void showResult(List<Event> events) { shown.add(events); }
        };
        // Runs the parser on this thread with the flag true. Its result still arrives later
        // through the listener, hence the wait, and the event must be marked as mine.
        new ParseEventResultRunnable(listener, context, mine, true).run();
        EventsServer.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() { return shown.size() == 1; }
        });
        assertTrue(shown.get(0).get(0).isMy());

        reply[0] = null;
        // Company 1816 is the forum's company_id in the server data.
        JSONArray company = send(new CompanyRequest(RestUrls.EVENT_ALL, new String[]{"1816"}, false, CompanyRequest.NO_INVITE,
                arrayInto(reply), errorInto(reply)), reply);
        assertEquals(Arrays.asList("Outsourcing Forum"), names(company));
    }

    @Test
    public void checkinFromARowAndTheEventPassword() throws Exception {
        // Checks user 1 into event 11 with status 2. The listener ignores the reply, and the wait
        // below watches the server data under its lock instead.
        CheckinJSONRequest willNot = new CheckinJSONRequest(11, 1, "", "", 2, new Response.Listener<JSONObject>() {
            @Override public void onResponse(JSONObject response) { }
        }, null);
        RequestQueueUtil.addRequest(context, willNot);
        EventSearchRequest jazz = new EventSearchRequest();
        jazz.setQuery("jazz");
        EventsServer.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                synchronized (server.data()) {
                    return ForumServer.find(server.array("checkins"), "event_id", 11) != null;
                }
            }
        });
        Object[] r2 = {null};
        JSONArray found = send(new JSONArrayRequest(RestUrls.EVENT_ALL, jazz, arrayInto(r2), errorInto(r2)) {
            @Override public int getMethod() { return Request.Method.POST; }
        }, r2);
        // Status 2 adds no visitor, so total_people stays 0.
        assertEquals(2, found.getJSONObject(0).getInt("checkin_status"));
        assertEquals(0, found.getJSONObject(0).getInt("total_people"));

        EventSearchRequest closed = new EventSearchRequest();
        closed.setQuery("closed");
        Object[] r3 = {null};
        JSONObject meetup = send(new JSONArrayRequest(RestUrls.EVENT_ALL, closed, arrayInto(r3), errorInto(r3)) {
            @Override public int getMethod() { return Request.Method.POST; }
        }, r3).getJSONObject(0);
        assertTrue(meetup.getBoolean("enable_password"));
        // The returned password is the md5 of text built from 2event_, the event id 12 and the
        // code. Hashing a wrong code gives a different value.
        assertEquals(meetup.getString("password"), EncryptUtils.md5("2event_12_4321"));
        assertNotEquals(meetup.getString("password"), EncryptUtils.md5("2event_12_1111"));
    }
}
