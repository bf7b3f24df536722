/*
 * Shows one list that mixes the user's own events with their check-ins, larger sort value first.
 * refreshList works on a background thread: it queries events flagged is_my, all check-ins and all
 * train tickets, attaches matching tickets to check-ins, and sorts a new list. It then copies that
 * list into listToDisplay on the UI thread. Tapping an event opens its details screen through the
 * shared event proxy; tapping a check-in passes it to the listener with action 111.
 */
package org.brirelia.useractivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.core.BaseListFragment;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.transport.api.entities.Checkin;
import org.brirelia.transport.api.entities.TrainTicket;
import org.brirelia.utils.IComparable;

public class AllActivitiesListFragment extends BaseListFragment {

	private List<Event> listEvents;
	private AllActivitiestAdapter adapter;
	private FragmentActivity activity;
	/**
	 * Backs the adapter and the click lookups; it is created in initView before the first refresh.
	 */
	private List<IComparable> listToDisplay;
	private List<Checkin> listCheckins;
	private List<TrainTicket> ticketsList;

	public static AllActivitiesListFragment newInstance() {
		return new AllActivitiesListFragment();
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// Kept so the background thread in refreshList can post its results to the UI thread.
		activity = getActivity();

		showLoading(true);
		listToDisplay = new ArrayList<IComparable>();
		refreshList();

	}

	@Override
	public void onItemClick(View view, int position, long id) {
		IComparable item = listToDisplay.get(position);
		boolean isClickOnEvent = (item instanceof Event);
		if (isClickOnEvent) {
			EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
			eventProxy.setOpenEvent((Event) item);

			Bundle bundle = new Bundle();
			bundle.putParcelable("KEY_EVENT", eventProxy.getOpenEvent());

			Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
			intent.putExtra("EVENT_ID_TAG", eventProxy.getOpenEvent().getEventId());
			intent.putExtra("event_bundle", bundle);
			startActivityForResult(intent, 101);
		} else {
			Bundle args = new Bundle();
			// Anything that is not an Event here is a Checkin, since only those two lists are
			// added to listToDisplay.
			args.putSerializable("checkin", (Serializable) item);
			mListener.onFragmentInteraction(111, args);
		}

	}

	public void refreshList() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					listEvents = getHelper().getDao(Event.class).queryBuilder().where().eq("is_my", true).query();

					listCheckins = getHelper().getDao(Checkin.class).queryForAll();
					ticketsList = getHelper().getDao(TrainTicket.class).queryForAll();
					// Needs both check-ins and tickets loaded first; afterwards the tickets
					// themselves are not added to the list.
					tryMergeLists();

					// Built off the UI thread and swapped in later, so the list the adapter reads
					// only changes on the UI thread.
					final List<IComparable> newList = new ArrayList<IComparable>();
					newList.addAll(listEvents);
					newList.addAll(listCheckins);

					Collections.sort(newList, getComparator());

					// Skips the UI update when the fragment was detached while the queries ran.
					if (isAdded()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listToDisplay.clear();
								listToDisplay.addAll(newList);
								showLoading(false);
								// The adapter is created on the first successful load and
								// afterwards only notified, since it holds this same listToDisplay
								// instance.
								if (adapter == null) {
									adapter = new AllActivitiestAdapter(activity, listToDisplay);
									setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							}
						});
					}

				} catch (SQLException e) {
					e.printStackTrace();
					// On a database error the previous items stay and only the loading indicator
					// is hidden.
					if (isAdded()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showLoading(false);
							}
						});
					}
				}

			}
		}).start();
	}

	private Comparator<IComparable> getComparator() {

		return new Comparator<IComparable>() {

			@Override
			public int compare(IComparable lhs, IComparable rhs) {
				// With sort values 7 and 3, compare(7, 3) returns -1, so 7 comes before 3; equal
				// values return 0.
				return lhs.getSortValue() > rhs.getSortValue() ? -1 : (lhs.getSortValue() < rhs.getSortValue()) ? 1 : 0;
			}
		};
	}

	/**
	 * Check-in times are multiplied by 1000 before comparing, so a check-in departing at 1500
	 * matches a ticket departing at 1500000, provided arrival and train number also match. A null
	 * list counts as empty, and each match calls setTrainTicket again in ticket order.
	 */
	private void tryMergeLists() {
		int ticketsSize = ticketsList != null ? ticketsList.size() : 0;
		int checkinsSize = listCheckins != null ? listCheckins.size() : 0;
		for (int i = 0; i < checkinsSize; i++) {
			Checkin checkin = listCheckins.get(i);
			for (int k = 0; k < ticketsSize; k++) {
				TrainTicket trainTicket = ticketsList.get(k);
				if (trainTicket.getDepartTime() == checkin.getDepartTime() * 1000L
						&& trainTicket.getArriveTime() == checkin.getArriveTime() * 1000L && trainTicket.getTrainNumer().equals(checkin.getFullNumber())) {
					checkin.setTrainTicket(trainTicket);
				}
			}
		}
	}

}
