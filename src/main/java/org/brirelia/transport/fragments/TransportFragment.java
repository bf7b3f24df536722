/*
 * Fetches the user's train tickets from the server, saves each one to the database and lists them.
 * The tickets field keeps the same order as the rows, so a tapped position maps straight to its
 * ticket. That ticket is handed to the host under "ticket" with interaction 108.
 */
package org.brirelia.transport.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.brirelia.core.BaseListFragment;
import org.brirelia.core.api.JSONArrayRequest;
import org.brirelia.transport.api.entities.TrainTicket;
import org.brirelia.utils.GsonUtils;
import org.brirelia.web.params.RestUrls;

/**
 * The user's train tickets from the server, kept in the DB for the activity list; a ticket opens
 * its details (interaction 108).
 */
public class TransportFragment extends BaseListFragment {

    /**
     * Same order as the adapter rows; onItemClick relies on that.
     */
    private final List<TrainTicket> tickets = new ArrayList<TrainTicket>();

    public static TransportFragment newInstance() {
        return new TransportFragment();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        showLoading(true);
        requestQueue.add(new JSONArrayRequest(RestUrls.TRAIN_TICKETS, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                showLoading(false);
                List<TrainTicket> list = GsonUtils.getGson().fromJson(response.toString(),
                        new TypeToken<List<TrainTicket>>() { }.getType());
                // An SQLException stops saving the remaining tickets, but every fetched ticket is
                // still shown.
                try {
                    Dao<TrainTicket, ?> dao = getHelper().getDao(TrainTicket.class);
                    for (TrainTicket ticket : list) {
                        dao.createOrUpdate(ticket);
                    }
                } catch (SQLException e) {
                    showMessage(e.getMessage());
                }
                // Replaced, not appended, so a repeated reply does not duplicate rows.
                tickets.clear();
                tickets.addAll(list);
                List<String> rows = new ArrayList<String>();
                for (TrainTicket ticket : tickets) {
                    // Uses the same route-and-times text as the details screen.
                    rows.add(TicketDetailsFragment.describe(ticket));
                }
                setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
            }
        }, getErrorListener()));
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        Bundle args = new Bundle();
        // The key "ticket" is what TicketDetailsFragment and TripOfferFragment read.
        args.putSerializable("ticket", tickets.get(position));
        mListener.onFragmentInteraction(108, args);
    }
}
