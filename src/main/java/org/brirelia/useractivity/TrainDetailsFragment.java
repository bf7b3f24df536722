/*
 * Shows one train check-in taken from the arguments under "checkin": train number, route, both
 * stations with their times, and a ticket line.
 */
package org.brirelia.useractivity;

import android.os.Bundle;
import android.text.format.DateFormat;

import org.brirelia.R;
import org.brirelia.core.BaseFragment;
import org.brirelia.transport.api.entities.Checkin;
import org.brirelia.transport.api.entities.TrainTicket;

/**
 * A train check-in ("checkin" in the arguments): the train, its stations and times, and the
 * user's ticket when one is attached.
 */
public class TrainDetailsFragment extends BaseFragment {

	public static TrainDetailsFragment newInstance(Bundle args) {
		TrainDetailsFragment fragment = new TrainDetailsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_train_details;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// "checkin" must be present; without it every line below throws.
		Checkin checkin = (Checkin) getArguments().getSerializable("checkin");
		setText(R.id.train_number, checkin.getFullNumber());
		setText(R.id.train_route, checkin.getTrainFrom() + " — " + checkin.getTrainTo());
		// Check-in times are epoch seconds, so they are multiplied by 1000 into the milliseconds
		// DateFormat expects.
		setText(R.id.train_depart, checkin.getDepartStation() + "  " + time(checkin.getDepartTime() * 1000L));
		setText(R.id.train_arrive, checkin.getArriveStation() + "  " + time(checkin.getArriveTime() * 1000L));
		// The ticket is not stored with the check-in, so it is null unless it was attached before
		// the arguments were built. The ticket view then keeps its layout text.
		TrainTicket ticket = checkin.getTrainTicket();
		if (ticket != null) {
			setText(R.id.train_ticket, getString(R.string.train_ticket_line, ticket.getWagon(), ticket.getPlace(),
					ticket.getFirstName(), ticket.getLastName()));
		}
	}

	private String time(long ms) {
		return DateFormat.format("dd.MM.yyyy HH:mm", ms).toString();
	}
}
