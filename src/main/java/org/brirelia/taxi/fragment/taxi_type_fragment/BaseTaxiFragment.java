/*
 * Builds the taxi board screen. onCreateView binds the layout and fills the start or destination,
 * either from a ride kept in TaxiRideHolder or from the subclass's object address. It then sets
 * the ride time half an hour ahead and runs a first search. The ride time, the two address fields
 * and the two picked points are shared state: a change of date, time or start point, or a swap of
 * places, sends a new search whose reply refills the group ride list. The map dialog, saved
 * addresses and current location all end in onAddressPicked, and openOrder hands the collected
 * fields to an order form pushed onto the back stack.
 */
package org.brirelia.taxi.fragment.taxi_type_fragment;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.activity.OrderTaxiActivity;
import org.brirelia.taxi.adapter.GroupTaxiAdapter;
import org.brirelia.taxi.api.TaxiRequestHelper;
import org.brirelia.taxi.dialog.DatePickerDialog;
import org.brirelia.taxi.dialog.MapDialogFragment;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.fragment.OrderTaxiFragment;
import org.brirelia.taxi.pojo.HistoryOpenEvent;
import org.brirelia.taxi.pojo.RowClickEvent;
import org.brirelia.taxi.utility.TaxiRideHolder;
import org.brirelia.taxi.utility.util.GeocoderUtil;
import org.brirelia.taxi.view.NestedSwipeToRefreshLayout;

/**
 * The taxi board: where from, where to and when; the open group rides near that place and time
 * (join one), or order an individual or a group taxi. Subclasses fix one end of the ride to an
 * object (an event, a train) and count the rides to or from it.
 */
public class BaseTaxiFragment extends Fragment implements DatePickerDialog.OnDatePickListener,
        TimePickerDialog.OnTimeSetListener, MapDialogFragment.OnAddressPickListener,
        GroupTaxiAdapter.OnJoinToRideClickListener {

    /**
     * Argument keys written by init and read in onCreateView: a TYPE equal to RECREATE_TAXI
     * refills the held ride, and a true TRIP_PLAN hides the toolbar.
     */
    static final String TYPE = "TAXI TYPE";
    static final String TRIP_PLAN = "TRIP PLAN";

    TextView dateTextView;
    TextView timeTextView;
    AutoCompleteTextView destinationEditView;
    AutoCompleteTextView fromEditView;
    NestedScrollView mScrollView;
    ListView listOfGroupTaxiListView;
    LinearLayout header;
    TextView groupCount;
    ProgressBar progressBar;
    NestedSwipeToRefreshLayout mSwipeRefreshLayout;
    ProgressBar progressFrom;
    ProgressBar progressTo;
    LinearLayout buttonContainer;
    Toolbar toolbar;

    private Unbinder unbinder;
    private GroupTaxiAdapter adapter;
    /**
     * The chosen date and time. onCreateView moves it 30 minutes forward and the pickers overwrite
     * parts of it; it reaches the server and the order form as whole seconds.
     */
    private final Calendar rideTime = Calendar.getInstance(TimeZone.getDefault());
    /**
     * Coordinates of the start and destination. They stay null until a recreated ride, the map, a
     * saved address with both coordinates or the current location supplies them, and are sent next
     * to the typed text.
     */
    private LatLng fromPoint;
    private LatLng toPoint;

    /**
     * Common step of the subclasses' newInstance methods; it returns the same fragment so the call
     * chains, e.g. init(new BoardTaxiFragment(), type, false).
     */
    static <T extends BaseTaxiFragment> T init(T fragment, String type, boolean isTripPlan) {
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        args.putBoolean(TRIP_PLAN, isTripPlan);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The object one end of the ride belongs to, 0 for none.
     */
    protected long getObjectId() {
        return 0;
    }

    /**
     * 1: to the object, 0: from it.
     */
    protected int getObjectType() {
        return 1;
    }

    /**
     * The object's address, put into the destination (type 1) or the start (type 0).
     */
    protected String getObjectAddress() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_board_taxi, container, false);
        unbinder = ButterKnife.bind(this, view);
        // An empty bundle stands in when no arguments were set, so TYPE then reads as null and
        // TRIP_PLAN as false.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        initToolbar(args.getBoolean(TRIP_PLAN));

        adapter = new GroupTaxiAdapter(getActivity(), mScrollView);
        adapter.setOnJoinToRideClickListener(this);
        listOfGroupTaxiListView.setAdapter(adapter);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                searchGroupRides();
            }
        });

        // The default time is half an hour from now, e.g. a board opened at 14:10 shows and
        // searches for 14:40.
        rideTime.add(Calendar.MINUTE, 30);
        TaxiRide ride = TaxiRideHolder.getTaxiRide();
        // A recreated ride fills both address texts, and points are copied only when it carries
        // coordinates; otherwise the object's address goes to the destination for type 1 or the
        // start for type 0.
        if ("RECREATE_TAXI".equals(args.getString(TYPE)) && ride != null) {
            fromEditView.setText(ride.getAddressStringFrom());
            destinationEditView.setText(ride.getAddressStringTo());
            if (ride.getCoordinates() != null) {
                fromPoint = new LatLng(ride.getCoordinates().getFromLat(), ride.getCoordinates().getFromLng());
                toPoint = new LatLng(ride.getCoordinates().getToLat(), ride.getCoordinates().getToLng());
            }
        } else if (getObjectAddress() != null) {
            (getObjectType() == 1 ? destinationEditView : fromEditView).setText(getObjectAddress());
        }
        showRideTime();
        // Runs after the time and start text are set, because the query reads both.
        searchGroupRides();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Network and geocoder callbacks that arrive later check isAdded and unbinderGone before
        // touching the views of this unbound layout.
        unbinder.unbind();
    }

    private void initToolbar(boolean isTripPlan) {
        // In a trip plan the toolbar is hidden and the history item is never added.
        if (isTripPlan) {
            toolbar.setVisibility(View.GONE);
            return;
        }
        toolbar.setTitle(R.string.taxi);
        toolbar.getMenu().add(R.string.taxi_history).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The history screen opens in whichever subscriber handles HistoryOpenEvent on the
                // default bus.
                EventBus.getDefault().post(new HistoryOpenEvent());
                return true;
            }
        });
    }

    private void showRideTime() {
        // Locale.US keeps ASCII digits: a two-digit day and month with a four-digit year, and a
        // 24-hour clock.
        dateTextView.setText(String.format(Locale.US, "%1$td.%1$tm.%1$tY", rideTime));
        timeTextView.setText(String.format(Locale.US, "%1$tH:%1$tM", rideTime));
    }

    /**
     * Asks the server for the open group rides near the start and the time.
     */
    void searchGroupRides() {
        JSONObject query = new JSONObject();
        try {
            // The time goes as whole Unix seconds, e.g. 90,500 ms becomes 90.
            query.put("time", rideTime.getTimeInMillis() / 1000);
            query.put("address_from", fromEditView.getText().toString().trim());
            // lat and lng are sent only once a start point was picked; typed text alone sends
            // none.
            if (fromPoint != null) {
                query.put("lat", fromPoint.latitude).put("lng", fromPoint.longitude);
            }
            // Object fields go only for subclasses with a non-zero object id, so the plain board
            // searches without them.
            if (getObjectId() != 0) {
                query.put("object_id", getObjectId()).put("object_type", getObjectType());
            }
        } catch (JSONException ignored) {
        }
        progressBar.setVisibility(View.VISIBLE);
        TaxiRequestHelper.searchGroupRides(getActivity(), query, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply can arrive after the user has left; this check keeps it away from a
                // detached fragment or unbound views.
                if (!isAdded() || unbinderGone()) {
                    return;
                }
                // Gson maps each element of the collection array to a TaxiRide. The list replaces
                // the adapter's content, and the count header shows even for 0.
                List<TaxiRide> rides = new Gson().fromJson(response.optJSONArray("collection").toString(),
                        new TypeToken<List<TaxiRide>>() {
                        }.getType());
                adapter.clear();
                adapter.addAll(rides);
                groupCount.setText(String.valueOf(rides.size()));
                header.setVisibility(View.VISIBLE);
                stopLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A null error comment falls back to the generic server error text inside toast.
                if (isAdded() && !unbinderGone()) {
                    stopLoading();
                    toast(TaxiRequestHelper.errorComment(error));
                }
            }
        });
    }

    /**
     * Takes a null progressBar to mean the views are unbound.
     */
    private boolean unbinderGone() {
        return progressBar == null;
    }

    private void stopLoading() {
        progressBar.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void toast(String text) {
        Toast.makeText(getActivity(), text != null ? text : getString(R.string.taxi_server_error), Toast.LENGTH_SHORT).show();
    }

    public void btnDatePickerCL(View view) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), DatePickerDialog.FRAGMENT_TAG);
    }

    @Override
    public void onDatePicked(int year, int month, int day) {
        // Calendar.set(year, month, day) keeps the hour and minute and expects a 0-based month.
        rideTime.set(year, month, day);
        showRideTime();
        searchGroupRides();
    }

    public void btnTimePickerCL(View view) {
        // Opens on the current hour and minute in 24-hour mode; seconds keep their old value.
        new TimePickerDialog(getActivity(), this, rideTime.get(Calendar.HOUR_OF_DAY), rideTime.get(Calendar.MINUTE), true).show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only the hour and minute change, so the date stays, e.g. 14:40 set to 09:15 keeps the
        // same day.
        rideTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        rideTime.set(Calendar.MINUTE, minute);
        showRideTime();
        searchGroupRides();
    }

    public void groupListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Posts the tapped ride's id and status, and the bus subscriber decides what to open.
        TaxiRide ride = adapter.getItem(position);
        EventBus.getDefault().post(new RowClickEvent(ride.getId(), ride.getStatus()));
    }

    @Override
    public void joinToRideClickListener(TaxiRide ride) {
        // Joining opens a new OrderTaxiActivity that is marked by the join extra and given only
        // the ride's id.
        Intent intent = new Intent(getActivity(), OrderTaxiActivity.class);
        intent.putExtra("JOIN TO GROUP TAXI", "JOIN TO GROUP TAXI");
        intent.putExtra("ID", ride.getId());
        startActivity(intent);
    }

    public void btnFirstLocationCL(View view) {
        showMap(0, fromEditView);
    }

    public void btnSecondLocationCL(View view) {
        showMap(1, destinationEditView);
    }

    /**
     * field 0 is the start and 1 the destination. The dialog opens on the field's current text and
     * reports back to onAddressPicked through the target fragment.
     */
    private void showMap(int field, TextView text) {
        MapDialogFragment dialog = MapDialogFragment.newInstance(field, text.getText().toString());
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), MapDialogFragment.FRAGMENT_TAG);
    }

    @Override
    public void onAddressPicked(int field, String address, LatLng point) {
        // Only a new start triggers a search, since the query carries the start and not the
        // destination. A null point clears the stored coordinates of that field.
        if (field == 0) {
            fromEditView.setText(address);
            fromPoint = point;
            searchGroupRides();
        } else {
            destinationEditView.setText(address);
            toPoint = point;
        }
    }

    public void btnShowFirstPopupCL(View view) {
        showSavedAddresses(view, 0, progressFrom);
    }

    public void btnShowSecondPopupCL(View view) {
        showSavedAddresses(view, 1, progressTo);
    }

    /**
     * Offers the user's location and the saved home and work addresses for one field.
     */
    private void showSavedAddresses(View anchor, final int field, final ProgressBar progress) {
        // Item ids select the action: 0 for my location, 1 for home, 2 for work. Home and work
        // appear only when their saved address is not empty.
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
        popup.getMenu().add(0, 0, 0, R.string.taxi_my_location);
        if (!TextUtils.isEmpty(UserPreferences.getHomeAddress())) {
            popup.getMenu().add(0, 1, 1, UserPreferences.getHomeAddress());
        }
        if (!TextUtils.isEmpty(UserPreferences.getWorkAddress())) {
            popup.getMenu().add(0, 2, 2, UserPreferences.getWorkAddress());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    // Missing or empty saved coordinates give a null point, so the address text is
                    // used without coordinates.
                    onAddressPicked(field, UserPreferences.getHomeAddress(), point(UserPreferences.getHomeAddressLat(), UserPreferences.getHomeAddressLng()));
                } else if (item.getItemId() == 2) {
                    onAddressPicked(field, UserPreferences.getWorkAddress(), point(UserPreferences.getWorkAddressLat(), UserPreferences.getWorkAddressLng()));
                } else {
                    pickMyLocation(field, progress);
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * GPS is tried first and the network provider second. A missing location permission is
     * swallowed and ends like no fix, with a toast.
     */
    private void pickMyLocation(final int field, final ProgressBar progress) {
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException ignored) {
        }
        if (location == null) {
            toast(getString(R.string.taxi_no_location));
            return;
        }
        final LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
        // The application context and a main-looper handler are taken before the thread starts, so
        // the worker reads no fragment state and posts its result back to the UI thread.
        final Context context = getActivity().getApplicationContext();
        final Handler ui = new Handler(Looper.getMainLooper());
        progress.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When the geocoder returns null, the coordinates become the text, e.g. "55.75,
                // 37.61".
                final String address = GeocoderUtil.getAddress(context, point);
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the fragment was detached while geocoding, the result is dropped and
                        // nothing is touched.
                        if (isAdded() && !unbinderGone()) {
                            progress.setVisibility(View.GONE);
                            onAddressPicked(field, address != null ? address : point.latitude + ", " + point.longitude, point);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns null unless both strings are non-empty; a non-numeric value makes parseDouble throw
     * NumberFormatException.
     */
    private static LatLng point(String lat, String lng) {
        return TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng) ? null : new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
    }

    public void swapPlacesCL(View view) {
        // Text and points swap together so each point stays with its address; the search then runs
        // because the start changed.
        String from = fromEditView.getText().toString();
        fromEditView.setText(destinationEditView.getText());
        destinationEditView.setText(from);
        LatLng point = fromPoint;
        fromPoint = toPoint;
        toPoint = point;
        searchGroupRides();
    }

    public void btnCallIndividualTaxiCL(View view) {
        openOrder(false);
    }

    public void btnCallGroupTaxiCL(View view) {
        openOrder(true);
    }

    /**
     * Opens the order form over the board, in the same container.
     */
    private void openOrder(boolean isGroup) {
        // Both addresses must be non-blank: the first empty one gets an error and nothing opens.
        // Points may still be null and are passed as they are.
        if (TextUtils.isEmpty(fromEditView.getText().toString().trim())) {
            fromEditView.setError(getString(R.string.taxi_enter_address));
            return;
        }
        if (TextUtils.isEmpty(destinationEditView.getText().toString().trim())) {
            destinationEditView.setError(getString(R.string.taxi_enter_address));
            return;
        }
        Fragment order = OrderTaxiFragment.newInstance(fromEditView.getText().toString().trim(), fromPoint,
                destinationEditView.getText().toString().trim(), toPoint, rideTime.getTimeInMillis() / 1000,
                isGroup, getObjectId(), getObjectType());
        // The form is added into the board's parent container instead of replacing the board, so
        // Back pops it. getView() must be non-null here.
        getFragmentManager().beginTransaction()
                .add(((View) getView().getParent()).getId(), order, OrderTaxiFragment.FRAGMENT_TAG)
                .addToBackStack(null)
                .commit();
    }
}
