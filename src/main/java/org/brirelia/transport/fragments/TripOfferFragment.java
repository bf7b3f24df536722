/*
 * Reads the ticket from the arguments and requests the offers for its id from the server. It lists
 * each offer as its title above its description. Nothing is saved; every view creation asks again.
 */
package org.brirelia.transport.fragments;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.brirelia.core.BaseListFragment;
import org.brirelia.core.api.JSONArrayRequest;
import org.brirelia.transport.api.entities.TrainTicket;
import org.brirelia.web.params.RestUrls;

/**
 * What the server offers for the trip of a ticket ("ticket" in the arguments): one row per offer,
 * its title and text.
 */
public class TripOfferFragment extends BaseListFragment {

    public static TripOfferFragment newInstance(Bundle args) {
        TripOfferFragment fragment = new TripOfferFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // "ticket" must be present; without it the id call below throws.
        TrainTicket ticket = (TrainTicket) getArguments().getSerializable("ticket");
        showLoading(true);
        // The ticket's id is formatted into the TRIP_OFFERS template.
        requestQueue.add(new JSONArrayRequest(String.format(RestUrls.TRIP_OFFERS, ticket.getId()), null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        showLoading(false);
                        List<String> rows = new ArrayList<String>();
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject offer = response.optJSONObject(i);
                            // optString gives an empty string for a missing key: {"title":"Taxi"}
                            // becomes "Taxi" followed by an empty line.
                            rows.add(offer.optString("title") + "\n" + offer.optString("description"));
                        }
                        setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
                    }
                }, getErrorListener()));
    }
}
