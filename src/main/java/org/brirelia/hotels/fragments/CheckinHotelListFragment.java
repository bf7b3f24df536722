/*
 * Lists the user's hotel bookings. initView requests them from the server, parses the JSON array
 * into HotelBooking objects with the shared Gson and shows each one by its toString. A tap puts
 * that booking under "booking" and passes interaction code 125 to the listener, so the host can
 * open its details.
 */
package org.brirelia.hotels.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.brirelia.core.BaseListFragment;
import org.brirelia.core.api.JSONArrayRequest;
import org.brirelia.hotels.model.HotelBooking;
import org.brirelia.utils.GsonUtils;
import org.brirelia.web.params.RestUrls;

/**
 * The user's hotel bookings from the server; a booking opens its details (interaction 125).
 */
public class CheckinHotelListFragment extends BaseListFragment {

    /**
     * Keeps the parsed bookings so that onItemClick can map a position back to its booking.
     */
    private final List<HotelBooking> bookings = new ArrayList<HotelBooking>();

    public static CheckinHotelListFragment getInstance() {
        return new CheckinHotelListFragment();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        showLoading(true);
        requestQueue.add(new JSONArrayRequest(RestUrls.HOTEL_BOOKINGS, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                showLoading(false);
                // The TypeToken carries the element type, so each entry becomes a HotelBooking
                // rather than a generic map.
                List<HotelBooking> list = GsonUtils.getGson().fromJson(response.toString(),
                        new TypeToken<List<HotelBooking>>() { }.getType());
                bookings.clear();
                bookings.addAll(list);
                // The reply may arrive after the fragment is detached; the data is kept, but no
                // adapter is set without an activity.
                if (isAdded()) {
                    setAdapter(new ArrayAdapter<HotelBooking>(getActivity(), android.R.layout.simple_list_item_1, bookings));
                }
            }
        }, getErrorListener()));
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        Bundle args = new Bundle();
        args.putSerializable("booking", bookings.get(position));
        mListener.onFragmentInteraction(125, args);
    }
}
