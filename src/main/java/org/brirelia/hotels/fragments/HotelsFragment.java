/*
 * Lists the hotels for the current event. initView fetches them once into loaded, and refresh then
 * rebuilds the shown list from loaded using the name filter and the sort order kept in
 * UserPreferences. Changing either of these therefore only needs another refresh, which is what
 * FilterFragment does. The hotels list holds the hotels in shown order, and onItemClick uses it to
 * open HotelDetailsActivity with the hotel's id and name. Of the menu items, my bookings opens
 * CheckinHotelListFragment, and the others go to the host as interaction codes.
 */
package org.brirelia.hotels.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.core.BaseListFragment;
import org.brirelia.core.api.JSONArrayRequest;
import org.brirelia.hotels.HotelDetailsActivity;
import org.brirelia.hotels.model.Hotel;
import org.brirelia.hotels.model.SortType;
import org.brirelia.listeners.INavigationFragments;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.OneEventAppUtil;
import org.brirelia.web.params.RestUrls;

/**
 * The event's hotels from the server, those whose name holds the last search (FilterFragment),
 * in the chosen order (SortDialog); a hotel opens its details.
 */
public class HotelsFragment extends BaseListFragment {

    /**
     * Holds the filtered and sorted hotels, in the same order as the adapter's rows.
     */
    private final List<Hotel> hotels = new ArrayList<Hotel>();
    /**
     * Holds the full server list; it stays null until the first reply, so a refresh before then
     * does nothing.
     */
    private List<Hotel> loaded;

    public static HotelsFragment newInstance() {
        return new HotelsFragment();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.initView(savedInstanceState);
        showLoading(true);
        String url = String.format(RestUrls.HOTELS, OneEventAppUtil.getEventId(getActivity()));
        requestQueue.add(new JSONArrayRequest(url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                showLoading(false);
                loaded = GsonUtils.getGson().fromJson(response.toString(), new TypeToken<List<Hotel>>() { }.getType());
                refresh();
            }
        }, getErrorListener()));
    }

    /**
     * Applies the stored filter and order to the loaded hotels.
     */
    void refresh() {
        // Skipped before any data arrives or when the fragment is detached, since getString and
        // getActivity need an attached fragment.
        if (loaded == null || !isAdded()) {
            return;
        }
        hotels.clear();
        String name = UserPreferences.getLastHotelsSearch();
        for (Hotel hotel : loaded) {
            // A case-insensitive substring match: the search "inn" keeps "Grand Inn", and a null
            // or empty search keeps every hotel.
            if (TextUtils.isEmpty(name) || hotel.getName().toLowerCase().contains(name.toLowerCase())) {
                hotels.add(hotel);
            }
        }
        // Sorts the filtered list in place before the row strings are built, so the rows and
        // hotels stay in the same order.
        sort(hotels, UserPreferences.getHotelsSortSearch());
        List<String> rows = new ArrayList<String>();
        for (Hotel hotel : hotels) {
            rows.add(getString(R.string.hotel_row, hotel.getName(), hotel.getStars(), hotel.getPrice(), hotel.getDistance()));
        }
        setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    /**
     * Nearest first, cheapest first, or most stars first.
     */
    static void sort(List<Hotel> hotels, final SortType type) {
        Collections.sort(hotels, new Comparator<Hotel>() {
            @Override
            public int compare(Hotel lhs, Hotel rhs) {
                // With prices 120 and 80, Double.compare(120, 80) is positive, so the 80 hotel
                // comes first. STARS swaps the operands, so 5 stars come before 3. Any other type
                // falls through to distance, nearest first.
                switch (type) {
                    case PRICE:
                        return Double.compare(lhs.getPrice(), rhs.getPrice());
                    case STARS:
                        return rhs.getStars() - lhs.getStars();
                    default:
                        return Double.compare(lhs.getDistance(), rhs.getDistance());
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        Hotel hotel = hotels.get(position);
        Intent intent = new Intent(getActivity(), HotelDetailsActivity.class);
        intent.putExtra("hotelId", hotel.getId());
        intent.putExtra("name", hotel.getName());
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only item id 0 is handled in this fragment; 112 and 126 reach the host unchanged through
        // onOptionsItemSelected.
        menu.add(0, 112, 0, R.string.filter);
        menu.add(0, 126, 0, R.string.sort);
        menu.add(0, 0, 0, R.string.my_bookings);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            ((INavigationFragments) getActivity()).addFragment(CheckinHotelListFragment.getInstance(), true);
        } else {
            // Any non-zero id goes to the listener with an empty bundle, and the item always
            // counts as handled.
            mListener.onFragmentInteraction(item.getItemId(), new Bundle());
        }
        return true;
    }
}
