/*
 * Lists the user's train check-ins from the local database, newest departure first, as soon as the
 * view is built. It then fetches them from the server, saves each one with createOrUpdate and
 * reloads the list from the database. The parent MyActivitiesFragment is asked to refresh its
 * combined list. A tap sends the check-in to the host under "checkin" with interaction 111.
 */
package org.brirelia.useractivity;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.brirelia.core.BaseListFragment;
import org.brirelia.core.api.JSONArrayRequest;
import org.brirelia.transport.api.entities.Checkin;
import org.brirelia.utils.GsonUtils;
import org.brirelia.web.params.RestUrls;

/**
 * The user's train check-ins: fetched from the server into the DB, shown latest departure first; a row opens its train details (interaction 111).
 */
public class TransportListFragment extends BaseListFragment {

	/**
	 * Same order as the adapter rows, so onItemClick can index it by position.
	 */
	private final List<Checkin> checkins = new ArrayList<Checkin>();

	public static TransportListFragment newInstance() {
		return new TransportListFragment();
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// Shows saved check-ins at once, before the network replies.
		showList();
		requestQueue.add(new JSONArrayRequest(RestUrls.TRANSPORT_CHECKINS, null, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				List<Checkin> list = GsonUtils.getGson().fromJson(response.toString(),
						new TypeToken<List<Checkin>>() { }.getType());
				// The reply may arrive after the fragment is detached; the database and activity
				// calls below need it attached.
				if (!isAdded()) {
					return;
				}
				try {
					Dao<Checkin, ?> dao = getHelper().getDao(Checkin.class);
					for (Checkin checkin : list) {
						// Matches on the id, so fetching again updates rows instead of adding
						// duplicates.
						dao.createOrUpdate(checkin);
					}
				} catch (SQLException e) {
					showMessage(e.getMessage());
				}
				// Reloads from the database rather than using the reply, so check-ins saved
				// earlier stay listed and the order comes from the query.
				showList();
				// the ALL tab beside this one lists the saved check-ins too
				if (getParentFragment() instanceof MyActivitiesFragment) {
					((MyActivitiesFragment) getParentFragment()).refreshAllList();
				}
			}
		}, getErrorListener()));
	}

	private void showList() {
		try {
			checkins.clear();
			// "depart_time" must match Checkin's column name; false sorts descending.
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
		// The key "checkin" is what TrainDetailsFragment reads.
		mListener.onFragmentInteraction(111, args);
	}
}
