package org.brirelia.useractivity;

import android.os.Bundle;
import android.view.View;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brirelia.core.BaseListFragment;
import org.brirelia.transport.api.entities.Checkin;

/**
 * The user's train check-ins from the DB, latest departure first; a row opens its train details
 * (interaction 111).
 */
public class TransportListFragment extends BaseListFragment {

	private final List<Checkin> checkins = new ArrayList<Checkin>();

	public static TransportListFragment newInstance() {
		return new TransportListFragment();
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		try {
			checkins.clear();
			checkins.addAll(getHelper().getDao(Checkin.class).queryBuilder().orderBy("depart_time", false).query());
		} catch (SQLException e) {
			showMessage(e.getMessage());
		}
		setAdapter(new AllActivitiestAdapter(getActivity(), checkins));
	}

	@Override
	public void onItemClick(View view, int position, long id) {
		Bundle args = new Bundle();
		args.putSerializable("checkin", checkins.get(position));
		mListener.onFragmentInteraction(111, args);
	}
}
