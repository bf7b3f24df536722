/*
 * Adapter for the activity lists. It takes a list of IComparable items and draws each one in a
 * two-line system row. The first line is an event's name, or a check-in's number and stations. The
 * second line is the item's time, taken from getSortValue.
 */
package org.brirelia.useractivity;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.transport.api.entities.Checkin;
import org.brirelia.utils.IComparable;

/**
 * Rows of the user's activities: an event by its title, a train check-in by its number and
 * stations; each with its date.
 */
public class AllActivitiestAdapter extends BaseAdapter {

	private final Activity activity;
	/**
	 * Held by reference, not copied; the fragments refill the list and then set a new adapter.
	 */
	private final List<? extends IComparable> items;

	public AllActivitiestAdapter(Activity activity, List<? extends IComparable> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public IComparable getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay tied to an item across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is given.
		View view = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		// getSortValue is in epoch seconds and is multiplied by 1000 below for DateFormat, for
		// example 1700000000 to 1700000000000 ms.
		IComparable item = items.get(position);
		String title;
		// Any item that is not an Event is cast to Checkin; any other IComparable type would throw
		// here.
		if (item instanceof Event) {
			title = ((Event) item).getName();
		} else {
			Checkin checkin = (Checkin) item;
			title = checkin.getFullNumber() + " " + checkin.getDepartStation() + " — " + checkin.getArriveStation();
		}
		((TextView) view.findViewById(android.R.id.text1)).setText(title);
		((TextView) view.findViewById(android.R.id.text2))
				.setText(DateFormat.format("dd.MM.yyyy HH:mm", item.getSortValue() * 1000L));
		return view;
	}
}
