/*
 * Checks which cached events FilterEventsOfflineRunnable keeps for a query. Each case builds
 * events and a QueryEventsCategory through JSON and setters, runs the runnable synchronously on
 * the test thread, and reads the names left in the buffer's recommended list. The helper also
 * checks which callback ran: a filtered search must end in onEventSearch, any other run in
 * onEventFire. Event times are in seconds, while the query's dates are stored in milliseconds.
 */
package org.brirelia.events;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brirelia.activities.event.api.Category;
import org.brirelia.activities.event.async.query.EventBuffer;
import org.brirelia.activities.event.async.query.QueryEventsCategory;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.runnable.FilterEventsOfflineRunnable;
import org.brirelia.utils.OneEventFireListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The filter applied to cached events when offline (or when a filtered search fails). */
@RunWith(RobolectricTestRunner.class)
public class OfflineFilterRulesTest {

    /**
     * Every event gets id 1, so the cases tell events apart by name only. The text is spliced into
     * the JSON unescaped, so names and categories must not contain quotes.
     */
    private static Event event(String name, String category, long cityId, long start, long end) {
        return new Gson().fromJson("{\"id\":1,\"name\":\"" + name + "\",\"category\":\"" + category + "\",\"city_id\":"
                + cityId + ",\"when\":" + start + ",\"when_end\":" + end + "}", Event.class);
    }

    private static Category category(String name, boolean checked) {
        Category category = new Gson().fromJson("{\"id\":1,\"name\":\"" + name + "\"}", Category.class);
        category.setChecked(checked);
        return category;
    }

    private static QueryEventsCategory query(String text, long fromSec, long toSec, long city, Category... categories) {
        QueryEventsCategory q = new QueryEventsCategory();
        q.setQuery(text);
        // The query takes seconds and stores milliseconds, so fromSec 100 becomes 100000 while the
        // events' when fields stay in seconds. A 0 stays 0, which the date case uses for a window
        // with no end.
        q.setFromDate(fromSec * 1000);
        q.setToDate(toSec * 1000);
        q.setCityIndex(city);
        q.setCategoryList(new ArrayList<>(Arrays.asList(categories)));
        return q;
    }

    /**
     * run() executes on the calling thread, so the buffer is already filtered when it returns. The
     * one-slot array records the last callback the listener received.
     */
    private static List<String> filter(QueryEventsCategory q, boolean isFilter, Event... events) {
        EventBuffer buffer = new EventBuffer();
        buffer.setEvents(Arrays.asList(events));
        final String[] fired = {null};
        new FilterEventsOfflineRunnable(buffer, q, new OneEventFireListener() {
            @Override public void onEventFire() { fired[0] = "fire"; }
            @Override public void onEventSearch() { fired[0] = "search"; }
        }, isFilter).run();
        assertEquals(isFilter ? "search" : "fire", fired[0]);
        List<String> names = new ArrayList<>();
        for (Event e : buffer.getRecommendedEvents()) names.add(e.getName());
        return names;
    }

    @Test
    public void textCityAndCategoriesNarrowTheList() {
        Event forum = event("Outsourcing Forum", "IT, Business", 703448, 1000, 2000);
        Event jazz = event("Jazz night", "Music", 702550, 1000, 2000);
        // The text matches regardless of case: "forum" finds a name containing "Forum". City 0
        // keeps every city, so only the text narrows the first call.
        assertEquals(Arrays.asList("Outsourcing Forum"), filter(query("forum", 0, 0, 0), true, forum, jazz));
        assertEquals(Arrays.asList("Jazz night"), filter(query("", 0, 0, 702550), false, forum, jazz));
        // the filter screen's -1 (no city) means any city, as 0 does
        assertEquals(2, filter(query(null, 0, 0, -1), true, forum, jazz).size());
        // A checked category matches one entry of an event's comma-separated list regardless of
        // case. The unchecked one adds nothing, so only the IT and business event stays.
        assertEquals(Arrays.asList("Outsourcing Forum"),
                filter(query(null, 0, 0, 0, category("business", true), category("Music", false)), true, forum, jazz));
        // only unchecked categories: nothing matches
        assertTrue(filter(query(null, 0, 0, 0, category("Music", false)), true, forum, jazz).isEmpty());
    }

    @Test
    public void dateWindowKeepsEventsRunningAtItsStartOrStartingInsideIt() {
        Event before = event("before", "", 0, 50, 90);
        Event running = event("running", "", 0, 50, 150);
        Event inside = event("inside", "", 0, 150, 300);
        Event atStart = event("atStart", "", 0, 100, 0);
        Event after = event("after", "", 0, 250, 0);
        // For the window 100..200 s, "before" ended at 90, "running" spans 100 and "inside" starts
        // at 150. "atStart" (start 100, no end) and "after" (start 250) are dropped, and the
        // results keep the input order.
        assertEquals(Arrays.asList("running", "inside"), filter(query(null, 100, 200, 0), true, before, running, inside, atStart, after));
        // no end: anything still running after the start
        assertEquals(Arrays.asList("running", "inside", "after"), filter(query(null, 100, 0, 0), true, before, running, inside, atStart, after));
    }
}
