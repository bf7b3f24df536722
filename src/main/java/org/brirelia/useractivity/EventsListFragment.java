/*
 * Loads the user's own events (is_my true) from the database, newest first by the WHEN column, and
 * lists them with the shared activities adapter. A tap opens EventDetailsActivity for that event.
 */
package org.brirelia.useractivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.brirelia.activities.event.EventDbContract;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.core.BaseListFragment;

/**
 * The user's own events (is_my) from the DB, latest first; a row opens the event.
 */
public class EventsListFragment extends BaseListFragment {

	private final List<Event> events = new ArrayList<Event>();

	public static EventsListFragment newInstance() {
		return new EventsListFragment();
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		try {
			// Cleared first, so running initView again does not duplicate rows.
			events.clear();
			events.addAll(getHelper().getDao(Event.class).queryBuilder().orderBy(EventDbContract.WHEN, false)
					.where().eq("is_my", true).query());
		} catch (SQLException e) {
			// On a database error the list is shown as it stands, possibly empty.
			showMessage(e.getMessage());
		}
		setAdapter(new AllActivitiestAdapter(getActivity(), events));
	}

	@Override
	public void onItemClick(View view, int position, long id) {
		Event event = events.get(position);
		Bundle bundle = new Bundle();
		// The event goes both as a parcel under "KEY_EVENT" in "event_bundle" and by id under
		// "EVENT_ID_TAG".
		bundle.putParcelable("KEY_EVENT", event);
		Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
		intent.putExtra("EVENT_ID_TAG", event.getEventId());
		intent.putExtra("event_bundle", bundle);
		// The result comes back to this fragment's onActivityResult with request code 101.
		startActivityForResult(intent, 101);
	}
}
