package org.brirelia.taxi.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.PolyUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.adapter.CityAdapter;
import org.brirelia.taxi.adapter.TaxiServicesListAdapter;
import org.brirelia.taxi.api.RoadRequest;
import org.brirelia.taxi.api.TaxiRequestHelper;
import org.brirelia.taxi.entity.Coordinates;
import org.brirelia.taxi.entity.Passenger;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.entity.TaxiService;
import org.brirelia.taxi.pojo.CancelRideEvent;
import org.brirelia.taxi.pojo.RouteResponse;
import org.brirelia.taxi.pojo.TaxiRideStatus;
import org.brirelia.taxi.utility.runnable.TaxiHistoryRunnable;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.taxi.utility.util.RideStatusUtil;
import org.brirelia.taxi.utility.util.TaxiServiceUtil;
import org.brirelia.taxi.view.NestedMapView;
import org.withmyfrieds.db.DatabaseHelper;

/**
 * One ride (argument "ID"): where, when, the cost, its passengers and chat, the road on the map
 * and the city's taxi services to call. The owner reports the car and the end of the ride, or
 * cancels it from the services list.
 */
public class GroupTaxiFragment extends Fragment {

    public static final String FRAGMENT_TAG = GroupTaxiFragment.class.getSimpleName();

    NestedScrollView scrollView;
    RecyclerView groupPassengersRecyclerView;
    EditText carInfoEditView;
    TextView carIdentifier;
    LinearLayout groupOwnerDuty;
    EditText chatMessageEditText;
    ListView chatMessageListView;
    ListView taxiServiceListView;
    Spinner citySpinner;
    ImageButton hideTaxiServicesListBtn;
    NestedMapView mapView;
    TextView carStatus;
    CardView taxiServicesPanel;
    Button rideStatusButton;
    TextView from;
    TextView to;
    TextView time;
    TextView date;
    TextView cost;

    private Unbinder unbinder;
    private long id;
    private TaxiRide ride;
    private TaxiServicesListAdapter servicesAdapter;
    private ArrayAdapter<TaxiRide.Message> chatAdapter;
    private final PassengersAdapter passengersAdapter = new PassengersAdapter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getArguments().getLong("ID");
        DatabaseHelper helper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            ride = helper.getTaxiRideDao().queryForId(id);
        } catch (SQLException ignored) {
        }
        OpenHelperManager.releaseHelper();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_taxi, container, false);
        unbinder = ButterKnife.bind(this, view);
        groupPassengersRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        groupPassengersRecyclerView.setAdapter(passengersAdapter);
        chatAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        chatMessageListView.setAdapter(chatAdapter);
        mapView.setViewParent(scrollView);
        mapView.onCreate(null);
        mapView.onResume();
        if (ride != null) {
            show();
        }
        TaxiRequestHelper.getRide(getActivity(), id, rideListener, errorListener);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
        unbinder.unbind();
        unbinder = null;
    }

    private boolean isOwner() {
        return ride.getOwnerOnRide() != null && ride.getOwnerOnRide().equals(UserPreferences.getUserId());
    }

    private void show() {
        from.setText(ride.getAddressStringFrom());
        to.setText(ride.getAddressStringTo());
        time.setText(ride.getTimeOfRide());
        date.setText(ride.getDateOfRide());
        cost.setText(ride.getCost());
        carIdentifier.setText(ride.getCarIdentifier());
        RideStatusUtil.setRideStatus(carStatus, ride, getActivity());
        boolean active = ride.getStatus() == 1 || ride.getStatus() == 3;
        groupOwnerDuty.setVisibility(isOwner() && ride.getStatus() == 1 ? View.VISIBLE : View.GONE);
        rideStatusButton.setVisibility(isOwner() && active ? View.VISIBLE : View.GONE);
        rideStatusButton.setText(ride.getStatus() == 1 ? R.string.taxi_car_found : R.string.taxi_ride_finished);
        passengersAdapter.setPassengers(new ArrayList<>(ride.getPassengers()));
        chatAdapter.clear();
        if (ride.getMessages() != null) {
            chatAdapter.addAll(ride.getMessages());
        }
        showServices();
        showRoad();
    }

    private void showServices() {
        if (servicesAdapter == null) {
            servicesAdapter = new TaxiServicesListAdapter(getActivity(), getChildFragmentManager(), ride);
            servicesAdapter.setIsRideCreated(true);
            taxiServiceListView.setAdapter(servicesAdapter);
            if (ride.getCity() != null) {
                CityAdapter cityAdapter = new CityAdapter(getActivity());
                cityAdapter.add(ride.getCity().getName());
                citySpinner.setAdapter(cityAdapter);
                citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long itemId) {
                        TaxiServiceUtil.getTaxiServicePhoneForCity(ride.getCity().getName(), ride.getCity().getId(),
                                getActivity(), servicesListener, errorListener, servicesAdapter);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        }
        taxiServicesPanel.setVisibility(ride.getStatus() == 1 || ride.getStatus() == 3 ? View.VISIBLE : View.GONE);
    }

    private final Response.Listener<JSONObject> servicesListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            List<TaxiService> services = new Gson().fromJson(response.optJSONArray("collection").toString(),
                    new TypeToken<List<TaxiService>>() {
                    }.getType());
            servicesAdapter.clear();
            servicesAdapter.addAll(services);
        }
    };

    private void showRoad() {
        final Coordinates c = ride.getCoordinates();
        if (c == null) {
            return;
        }
        final LatLng a = new LatLng(c.getFromLat(), c.getFromLng());
        final LatLng b = new LatLng(c.getToLat(), c.getToLng());
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {
                map.clear();
                map.addMarker(new MarkerOptions().position(a).icon(BitmapDescriptorFactory.fromResource(R.drawable.point_map_a)));
                map.addMarker(new MarkerOptions().position(b).icon(BitmapDescriptorFactory.fromResource(R.drawable.point_map_b)));
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(a).include(b).build(), 35));
                RequestQueueUtil.addRequest(getActivity(), new RoadRequest(a, b, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        RouteResponse route = new Gson().fromJson(response.toString(), RouteResponse.class);
                        PolylineOptions line = new PolylineOptions().width(3).color(Color.RED);
                        for (LatLng point : PolyUtil.decode(route.getPoints())) {
                            line.add(point);
                        }
                        map.addPolyline(line);
                    }
                }, null));
            }
        });
    }

    private final Response.Listener<JSONObject> rideListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            TaxiRide updated = new Gson().fromJson(response.toString(), TaxiRide.class);
            TaxiHistoryRunnable.save(getActivity(), updated);
            boolean changed = ride != null && ride.getStatus() != updated.getStatus();
            ride = updated;
            if (unbinder != null) {
                show();
            }
            if (changed) {
                TaxiRideStatus status = new TaxiRideStatus();
                status.setStatus(updated.getStatus());
                EventBus.getDefault().post(status);
            }
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (getActivity() != null) {
                String comment = TaxiRequestHelper.errorComment(error);
                Toast.makeText(getActivity(), comment != null ? comment : getString(R.string.taxi_server_error), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The owner's ride status button: an open ride gets its car (the car info is required), a
     * ride with a car is finished.
     */
    public void onClick() {
        if (ride.getStatus() == 1) {
            String car = carInfoEditView.getText().toString().trim();
            if (TextUtils.isEmpty(car)) {
                carInfoEditView.setError(getString(R.string.taxi_enter_car));
                return;
            }
            TaxiRequestHelper.setRideStatus(getActivity(), id, 3, car, rideListener, errorListener);
        } else {
            TaxiRequestHelper.setRideStatus(getActivity(), id, 2, ride.getCarIdentifier(), rideListener, errorListener);
        }
    }

    public void sendMessageBtnClick(View view) {
        String text = chatMessageEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        chatMessageEditText.setText("");
        TaxiRequestHelper.sendMessage(getActivity(), id, text, rideListener, errorListener);
    }

    public void hideTaxiServicesListBtnClick(View view) {
        boolean show = taxiServiceListView.getVisibility() != View.VISIBLE;
        taxiServiceListView.setVisibility(show ? View.VISIBLE : View.GONE);
        hideTaxiServicesListBtn.setImageResource(show ? R.drawable.ic_up_arrow : R.drawable.ic_down_arrow);
    }

    public void onEventMainThread(CancelRideEvent event) {
        TaxiRequestHelper.cancelRide(getActivity(), Long.parseLong(event.getRideId()), rideListener, errorListener);
    }

    /**
     * Avatars and names of the passengers.
     */
    private class PassengersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Passenger> passengers = new ArrayList<>();

        void setPassengers(List<Passenger> passengers) {
            this.passengers = passengers;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_passenger_list, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Passenger passenger = passengers.get(position);
            ((TextView) holder.itemView.findViewById(R.id.passenger_name)).setText(passenger.getName());
            holder.itemView.findViewById(R.id.passenger_rating).setVisibility(View.GONE);
            ImageView avatar = (ImageView) holder.itemView.findViewById(R.id.passenger_avatar);
            if (passenger.getAvatarIcon() != null) {
                Picasso.with(getActivity()).load(Uri.parse(passenger.getAvatarIcon())).error(R.drawable.default_avatar).into(avatar);
            } else {
                avatar.setImageResource(R.drawable.default_avatar);
            }
        }

        @Override
        public int getItemCount() {
            return passengers.size();
        }
    }
}
