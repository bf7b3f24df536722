/*
 * Filters the buffer's recommended events offline by search text, date window, city and checked
 * categories, and stores the matches back into the buffer as its current events. An event is kept
 * only if all four checks pass, and they run in that order, stopping at the first failure. The
 * listener is then told whether this was a search (onEventSearch) or a plain refresh
 * (onEventFire). The buffer is held weakly. If it has been collected, nothing is filtered, but the
 * listener is still notified.
 */
package org.brirelia.activities.event.search.map.runnable;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.brirelia.activities.event.api.Category;
import org.brirelia.activities.event.async.query.EventBuffer;
import org.brirelia.activities.event.async.query.QueryEventsCategory;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.utils.OneEventFireListener;

public class FilterEventsOfflineRunnable implements Runnable {

	/**
	 * A weak reference, so a queued runnable does not keep the buffer alive.
	 */
	private WeakReference<EventBuffer> mEventBuffer;
	private QueryEventsCategory mQueryEventsCategory;
	private boolean mIsFilter;

	private OneEventFireListener mOneEventFireListener;

	public FilterEventsOfflineRunnable(EventBuffer eventBuffer, QueryEventsCategory queryEventsCategory,
								OneEventFireListener oneEventFireListener, boolean isFilter) {

		this.mOneEventFireListener = oneEventFireListener;
		this.mQueryEventsCategory = queryEventsCategory;
		this.mEventBuffer = new WeakReference<>(eventBuffer);
		this.mIsFilter = isFilter;
	}

	@Override
	public void run() {
		EventBuffer eventBuffer = mEventBuffer.get();
		if (eventBuffer != null) {
			eventBuffer.setEvents(filterEvents(eventBuffer.getRecommendedEvents(), mQueryEventsCategory));
		}

		// Runs even when the buffer is gone, so the caller always hears back once.
		if (mIsFilter) {
			mOneEventFireListener.onEventSearch();
		} else {
			mOneEventFireListener.onEventFire();
		}
	}

	private List<Event> filterEvents(List<Event> eventList, QueryEventsCategory queryEventsCategory) {
		List<Event> resultEvents = new ArrayList<>();

		for (Event event : eventList) {
			// Query dates arrive in milliseconds and are converted to seconds to match the event
			// start and end values they are compared with.
			if (checkEventName(event, queryEventsCategory)
					&& checkEventDate(event.getStartDate(),
									event.getEndDate(),
									TimeUnit.MILLISECONDS.toSeconds(queryEventsCategory.getFromDate()),
									TimeUnit.MILLISECONDS.toSeconds(queryEventsCategory.getToDate()))
					&& checkEventCity(event, queryEventsCategory)
					&& checkEventCategories(event, queryEventsCategory)) {
				resultEvents.add(event);
			}
		}
		return resultEvents;
	}

	/**
	 * An empty query matches every event. Otherwise the match is a case-insensitive substring
	 * test, so "jazz" matches "Summer JAZZ Night".
	 */
	private boolean checkEventName(Event event, QueryEventsCategory queryEventsCategory) {
		return TextUtils.isEmpty(queryEventsCategory.getQuery())
				|| StringUtils.containsIgnoreCase(event.getName(), queryEventsCategory.getQuery());
	}

	private boolean checkEventDate(long startEventDateSec, long endEventDateSec,
	                               long queryStartDateSec, long queryEndDateSec) {
		// A query end of 0 or less means an open-ended search from the start date onward.
		return queryEndDateSec > 0 ?
				checkEventIntervals(startEventDateSec, endEventDateSec, queryStartDateSec, queryEndDateSec)
				: checkEventStartDate(startEventDateSec, endEventDateSec, queryStartDateSec);
	}

	/**
	 * Comparisons are strict at the query start. With a query start of 100, an event ending at 100
	 * is dropped, while one ending at 101 is kept. An event with no end date must start after 100.
	 */
	private boolean checkEventStartDate(long startEventDateSec, long endEventDateSec, long queryStartDateSec) {
		boolean result = true;
		if (endEventDateSec > 0 ) {
			if (endEventDateSec <= queryStartDateSec) {
				result = false;
			}
		} else {
			if (startEventDateSec <= queryStartDateSec) {
				result = false;
			}
		}
		return result;
	}

	// An event matches if it is running at the query start or starts inside the query interval
	private boolean checkEventIntervals(long startEventDateSec, long endEventDateSec,
	                                    long queryStartDateSec, long queryEndDateSec) {
		boolean result = true;
		if (endEventDateSec > 0) {
			if ((startEventDateSec >= queryStartDateSec || endEventDateSec <= queryStartDateSec)
					&& (startEventDateSec <= queryStartDateSec || startEventDateSec >= queryEndDateSec)) {
				result = false;
			}
		} else {
			// Without an end date, the event's start must lie strictly between the query start and
			// end.
			if (startEventDateSec <= queryStartDateSec
					|| startEventDateSec >= queryEndDateSec) {
				result = false;
			}
		}
		return result;
	}

	private boolean checkEventCity(Event event, QueryEventsCategory queryEventsCategory) {
		// City index 0 or less (the filter's -1) means any city.
		return queryEventsCategory.getCityIndex() <= 0
				|| event.getCityId() == queryEventsCategory.getCityIndex();
	}

	/**
	 * A null or empty category list accepts every event. Otherwise at least one checked category's
	 * name must appear, ignoring case, in the event's category text. A non-empty list with nothing
	 * checked therefore rejects every event.
	 */
	private boolean checkEventCategories(Event event, QueryEventsCategory queryEventsCategory) {
		boolean result = true;

		if (queryEventsCategory.getCategoryList() != null
				&& queryEventsCategory.getCategoryList().size() > 0) {
			result = false;
			for (Category category : queryEventsCategory.getCategoryList()) {
				if (category.isChecked()) {
					if (StringUtils.containsIgnoreCase(event.getCategory(), category.getName())) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

}
