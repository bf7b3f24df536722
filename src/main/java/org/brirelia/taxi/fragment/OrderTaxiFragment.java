/*
 * Runs the order form in two taps. The first tap geocodes any missing endpoint on a background
 * thread, then requests the road; its reply stores route, shows distance and time and switches the
 * button to creating. From then on showPrices rebuilds the prices whenever the services, the ride
 * type or the seat count change. The second tap, or an OrderTaxiOnlineEvent naming a service,
 * creates the ride on the server, saves it to history, opens OrderTaxiActivity with its id and
 * pops this fragment. route, prices, services, from and to are the state these steps share.
 */
package org.brirelia.taxi.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.PolyUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.activity.OrderTaxiActivity;
import org.brirelia.taxi.adapter.CityAdapter;
import org.brirelia.taxi.adapter.TaxiServicesListAdapter;
import org.brirelia.taxi.api.RoadRequest;
import org.brirelia.taxi.api.TaxiRequestHelper;
import org.brirelia.taxi.entity.City;
import org.brirelia.taxi.entity.Coordinates;
import org.brirelia.taxi.entity.PriceOfRide;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.entity.TaxiService;
import org.brirelia.taxi.pojo.OrderTaxiOnlineEvent;
import org.brirelia.taxi.pojo.RouteResponse;
import org.brirelia.taxi.utility.CalculateRideHolder;
import org.brirelia.taxi.utility.runnable.TaxiHistoryRunnable;
import org.brirelia.taxi.utility.util.GeocoderUtil;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.taxi.utility.util.TaxiServiceUtil;
import org.brirelia.taxi.utility.util.TimeUtil;

/**
 * The order form: the road and its price with each taxi service of the chosen city, then the
 * ride (individual or group) is created on the server and shown on the group ride screen.
 */
public class OrderTaxiFragment extends Fragment {

    public static final String FRAGMENT_TAG = OrderTaxiFragment.class.getSimpleName();

    ScrollView scrollView;
    ImageButton collapseMapBtn;
    CardView mapCardView;
    AutoCompleteTextView addressFrom;
    AutoCompleteTextView addressTo;
    EditText comment;
    TextView phoneNumber;
    TextView rideCost;
    TextView kmAndTimeTextView;
    ListView taxiServiceListView;
    RadioGroup radioGroup;
    Button createOrCalculateBtn;
    Spinner citySpinner;
    Spinner passengerSpinner;
    Button uberSignIn;

    private Unbinder unbinder;
    /**
     * Never sent itself: it carries the object id and type from the arguments and is handed to the
     * services adapter; createRide reads its coordinates and object fields.
     */
    private final TaxiRide ride = new TaxiRide();
    private TaxiServicesListAdapter servicesAdapter;
    /**
     * Empty until the chosen city's services arrive, so earlier prices list nothing.
     */
    private List<TaxiService> services = new ArrayList<>();
    /**
     * Positions match the city spinner, whose entries are added in the same order.
     */
    private List<City> cities;
    /**
     * Null until the road reply; it decides whether a tap calculates or creates.
     */
    private RouteResponse route;
    /**
     * Set by showPrices, which runs right after route is set, so it exists whenever route does.
     */
    private CalculateRideHolder prices;
    /**
     * Endpoints from the arguments or from geocoding; once set, calculate does not geocode the
     * address texts again.
     */
    private LatLng from;
    private LatLng to;

    public static OrderTaxiFragment newInstance(String from, LatLng fromPoint, String to, LatLng toPoint, long time,
                                                boolean isGroup, long objectId, int objectType) {
        Bundle args = new Bundle();
        args.putString("FROM", from);
        args.putString("TO", to);
        // Each point travels as a two-element {latitude, longitude} array and is left out when
        // null, so point() gives null back.
        if (fromPoint != null) {
            args.putDoubleArray("FROM POINT", new double[]{fromPoint.latitude, fromPoint.longitude});
        }
        if (toPoint != null) {
            args.putDoubleArray("TO POINT", new double[]{toPoint.latitude, toPoint.longitude});
        }
        args.putLong("TIME", time);
        args.putBoolean("GROUP", isGroup);
        args.putLong("OBJECT ID", objectId);
        args.putInt("OBJECT TYPE", objectType);
        OrderTaxiFragment fragment = new OrderTaxiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_taxi, container, false);
        unbinder = ButterKnife.bind(this, view);
        Bundle args = getArguments();
        addressFrom.setText(args.getString("FROM"));
        addressTo.setText(args.getString("TO"));
        from = point(args.getDoubleArray("FROM POINT"));
        to = point(args.getDoubleArray("TO POINT"));
        phoneNumber.setText(UserPreferences.getPhoneNumber());
        // The radio is checked before its listener is attached, so this does not trigger
        // showPrices.
        radioGroup.check(args.getBoolean("GROUP") ? R.id.radio_group_ride : R.id.radio_individual_ride);
        ride.setObject(args.getLong("OBJECT ID"), args.getInt("OBJECT TYPE"));

        servicesAdapter = new TaxiServicesListAdapter(getActivity(), getChildFragmentManager(), ride);
        taxiServiceListView.setAdapter(servicesAdapter);

        cities = TaxiServiceUtil.getCities(getActivity());
        CityAdapter cityAdapter = new CityAdapter(getActivity());
        for (City city : cities) {
            cityAdapter.add(city.getName());
        }
        citySpinner.setAdapter(cityAdapter);
        // getPosition gives -1 when the saved city is not in the list; Math.max turns that into
        // the first city.
        int current = cityAdapter.getPosition(UserPreferences.getCurrentCity());
        citySpinner.setSelection(Math.max(current, 0));
        // Each city selection, including the spinner's initial one, reloads that city's services.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                loadServices();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Seat choices 2, 3 and 4; index 1 preselects 3.
        ArrayAdapter<String> seats = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, new String[]{"2", "3", "4"});
        seats.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        passengerSpinner.setAdapter(seats);
        passengerSpinner.setSelection(1);
        passengerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                showPrices();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                passengerSpinner.setVisibility(isGroup() ? View.VISIBLE : View.GONE);
                // Switching type changes getPassengers (1 for individual), so prices are rebuilt.
                showPrices();
            }
        });
        // Set here too because the listener above only reacts to later changes.
        passengerSpinner.setVisibility(isGroup() ? View.VISIBLE : View.GONE);
        collapseMapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = mapCardView.getVisibility() != View.VISIBLE;
                mapCardView.setVisibility(show ? View.VISIBLE : View.GONE);
                collapseMapBtn.setImageResource(show ? R.drawable.ic_up_arrow : R.drawable.ic_down_arrow);
            }
        });
        uberSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore("com.ubercab");
            }
        });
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
        super.onDestroyView();
        // unbind nulls the bound views without clearing unbinder, which is why the callbacks test
        // rideCost for null.
        unbinder.unbind();
    }

    private boolean isGroup() {
        return radioGroup.getCheckedRadioButtonId() == R.id.radio_group_ride;
    }

    /**
     * Places in the car: the chosen number for a group ride, one for an individual ride.
     */
    int getPassengers() {
        // The spinner holds strings, so e.g. "3" parses to 3; an individual ride always counts 1.
        return isGroup() ? Integer.parseInt((String) passengerSpinner.getSelectedItem()) : 1;
    }

    private City getCity() {
        int position = citySpinner.getSelectedItemPosition();
        // Guards INVALID_POSITION (-1) when nothing is selected, and an index beyond the list.
        return position >= 0 && position < cities.size() ? cities.get(position) : null;
    }

    private void loadServices() {
        City city = getCity();
        if (city == null) {
            return;
        }
        TaxiServiceUtil.getTaxiServicePhoneForCity(city.getName(), city.getId(), getActivity(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // services is replaced even if the view is gone; the adapter and prices are
                // updated only while it is bound.
                services = new Gson().fromJson(response.optJSONArray("collection").toString(), new TypeToken<List<TaxiService>>() {
                }.getType());
                if (unbinder != null && rideCost != null) {
                    servicesAdapter.clear();
                    servicesAdapter.addAll(services);
                    showPrices();
                }
            }
        }, errorListener, servicesAdapter);
    }

    /**
     * The first tap finds the road and prices it with each service; after that the tap creates
     * the ride at the lowest price.
     */
    public void createOrCalculateClick() {
        // route doubles as the mode: null calculates, otherwise the cheapest price is used with no
        // particular service.
        if (route == null) {
            calculate();
        } else {
            PriceOfRide cheapest = prices.getCheapest();
            if (cheapest == null) {
                toast(getString(R.string.taxi_no_services));
            } else {
                createRide(null, cheapest);
            }
        }
    }

    public void onEventMainThread(OrderTaxiOnlineEvent event) {
        if (route == null) {
            calculate();
        } else {
            // Without a road the event only starts calculation, so the user picks the service
            // again afterwards; with one, the price is looked up by the service id.
            createRide(event.getTaxiService(), prices.getPriceOfRide(event.getTaxiService().getId()));
        }
    }

    private void calculate() {
        final String fromText = addressFrom.getText().toString().trim();
        final String toText = addressTo.getText().toString().trim();
        // An empty pickup is flagged first; the drop-off is flagged only when the pickup is
        // filled.
        if (TextUtils.isEmpty(fromText) || TextUtils.isEmpty(toText)) {
            (TextUtils.isEmpty(fromText) ? addressFrom : addressTo).setError(getString(R.string.taxi_enter_address));
            return;
        }
        // Disabled until the geocoding fails, the road arrives or errorListener runs, each of
        // which enables it again.
        createOrCalculateBtn.setEnabled(false);
        // The application context does not tie the background thread to the activity.
        final Context context = getActivity().getApplicationContext();
        final Handler ui = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Known points skip geocoding; a null result from GeocoderUtil is treated as not
                // found.
                final LatLng a = from != null ? from : GeocoderUtil.getLatLng(context, fromText);
                final LatLng b = to != null ? to : GeocoderUtil.getLatLng(context, toText);
                // Results are handed back to the main thread before views or fields are touched.
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may be gone by the time geocoding ends; then the result is
                        // dropped.
                        if (unbinder == null || rideCost == null) {
                            return;
                        }
                        if (a == null || b == null) {
                            createOrCalculateBtn.setEnabled(true);
                            toast(getString(R.string.taxi_address_not_found));
                            return;
                        }
                        from = a;
                        to = b;
                        requestRoad();
                    }
                });
            }
        }).start();
    }

    private void requestRoad() {
        RequestQueueUtil.addRequest(getActivity(), new RoadRequest(from, to, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dropped when the view has been unbound.
                if (rideCost == null) {
                    return;
                }
                route = new Gson().fromJson(response.toString(), RouteResponse.class);
                servicesAdapter.setCoordinates(new Coordinates(from.latitude, from.longitude, to.latitude, to.longitude));
                // Distance is divided by 1000.0 and duration by 60: e.g. 12345 and 1500 show as
                // 12.345 and 25 in the taxi_km_and_time format.
                kmAndTimeTextView.setText(getString(R.string.taxi_km_and_time, route.getDistance() / 1000.0, route.getDuration() / 60));
                createOrCalculateBtn.setText(R.string.taxi_create_ride);
                createOrCalculateBtn.setEnabled(true);
                showPrices();
                drawRoute();
            }
        }, errorListener));
    }

    /**
     * Prices of the road with each service, for the places chosen; the lowest is the ride's cost.
     */
    private void showPrices() {
        // No prices before a road is known; services may still be empty, which gives no cheapest
        // price.
        if (route == null) {
            return;
        }
        // Rebuilt from scratch with the current services, the distance in km (e.g. 8000 gives 8.0)
        // and the seat count.
        prices = new CalculateRideHolder(services, route.getDistance() / 1000.0, getPassengers());
        servicesAdapter.setCalculateRideHolder(prices);
        PriceOfRide cheapest = prices.getCheapest();
        // Without a cheapest price the cost field is emptied.
        rideCost.setText(cheapest != null ? String.valueOf(cheapest.getPrice()) : "");
    }

    private void drawRoute() {
        // onCreate is called on each drawing, and clear() removes an earlier road before the new
        // line is added.
        MapView map = (MapView) mapCardView.findViewById(R.id.order_map);
        map.onCreate(null);
        map.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                PolylineOptions line = new PolylineOptions().width(3).color(Color.RED);
                for (LatLng point : PolyUtil.decode(route.getPoints())) {
                    line.add(point);
                }
                googleMap.clear();
                googleMap.addPolyline(line);
                // The camera fits both endpoints with 35 px padding only after load, when the
                // map's size is known.
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(from).include(to).build(), 35));
                    }
                });
            }
        });
    }

    /**
     * Stops at an empty phone before building anything.
     */
    private void createRide(TaxiService service, PriceOfRide price) {
        String phone = phoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            phoneNumber.setError(getString(R.string.taxi_enter_phone));
            return;
        }
        // TIME is in seconds: it goes to the server as is and is multiplied by 1000 for the Date
        // behind the HH:mm and yyyy-MM-dd strings.
        long time = getArguments().getLong("TIME");
        City city = getCity();
        JSONObject body = new JSONObject();
        // With no city, put with null removes the key; with no price the cost is an empty string,
        // and service_id is 0 when no service is given.
        try {
            body.put("is_group", isGroup() ? 1 : 0)
                    .put("passenger_count", getPassengers())
                    .put("time", time)
                    .put("time_of_ride", TimeUtil.format("HH:mm", new Date(time * 1000)))
                    .put("date_of_ride", TimeUtil.format("yyyy-MM-dd", new Date(time * 1000)))
                    .put("address_from", addressFrom.getText().toString().trim())
                    .put("address_to", addressTo.getText().toString().trim())
                    .put("coordinates", new JSONObject(new Gson().toJson(ride.getCoordinates())))
                    .put("city", city == null ? null : new JSONObject(new Gson().toJson(city)))
                    .put("cost", price == null ? "" : String.valueOf(price.getPrice()))
                    .put("phone", phone)
                    .put("comment", comment.getText().toString().trim())
                    .put("service_id", service == null ? 0 : service.getId())
                    .put("object_id", ride.getObjectId())
                    .put("object_type", ride.getObjectType());
        } catch (JSONException ignored) {
        }
        // Saved before the request, so it survives a failed creation.
        UserPreferences.setPhoneNumber(phone);
        // Disabled while the request runs; errorListener enables it again.
        createOrCalculateBtn.setEnabled(false);
        TaxiRequestHelper.createRide(getActivity(), body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                TaxiRide created = new Gson().fromJson(response.toString(), TaxiRide.class);
                TaxiHistoryRunnable.save(getActivity(), created);
                // The ride is saved even when detached, but the next screen opens and this form is
                // popped only while the fragment is added.
                if (isAdded()) {
                    Intent intent = new Intent(getActivity(), OrderTaxiActivity.class);
                    intent.putExtra("ID", created.getId());
                    startActivity(intent);
                    getFragmentManager().popBackStack();
                }
            }
        }, errorListener);
    }

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Null once the view is unbound, so the button is enabled again only while it exists.
            if (createOrCalculateBtn != null) {
                createOrCalculateBtn.setEnabled(true);
            }
            if (getActivity() == null) {
                return;
            }
            String comment = TaxiRequestHelper.errorComment(error);
            toast(comment != null ? comment : getString(R.string.taxi_server_error));
        }
    };

    public void googlePlayClick(View view) {
        // Unknown view ids do nothing.
        switch (view.getId()) {
            case R.id.uber_google_play:
                openStore("com.ubercab");
                break;
            case R.id.gett_google_play:
                openStore("com.gettaxi.android");
                break;
            case R.id.lyft_google_play:
                openStore("me.lyft.android");
                break;
        }
    }

    private void openStore(String app) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
    }

    private void toast(String text) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reverses the arrays built in newInstance.
     */
    private static LatLng point(double[] point) {
        return point == null ? null : new LatLng(point[0], point[1]);
    }
}
