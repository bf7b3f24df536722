/*
 * Shows a single stored taxi ride with its passengers and the taxi services available in its city.
 * onCreate reads the ride id from the arguments, loads the ride through an ORMLite DAO, sorts its
 * passengers and builds two list adapters. onCreateView fills the ride details and lists, or
 * removes the fragment when no ride was loaded. Selecting the spinner's only city starts a network
 * lookup: the success listener replaces the service list, and the error listener toasts a server
 * message. The database helper obtained in onCreate is released in onDestroy.
 */
package org.brirelia.taxi.fragment;

import android.location.Address;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.taxi.adapter.CityAdapter;
import org.brirelia.taxi.adapter.PassengersListAdapter;
import org.brirelia.taxi.adapter.TaxiServicesListAdapter;
import org.brirelia.taxi.entity.Passenger;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.entity.TaxiService;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.utility.util.GeocoderUtil;
import org.brirelia.taxi.utility.util.RideStatusUtil;
import org.brirelia.taxi.utility.util.TaxiServiceUtil;

public class RatingPassengersFragment extends Fragment{

    /**
     * The class's simple name, used as the log tag by both network listeners.
     */
    public static final String FRAGMENT_TAG = RatingPassengersFragment.class.getSimpleName();

    private Unbinder unbinder;

    private Spinner citySpinner;
    private ListView passengersList;
    private ListView taxiServiceListView;

    private ImageButton hideTaxiServicesListBtn;

    /**
     * Spinner items; addCitysToAdapter refills it with exactly one entry, the ride's city.
     */
    private List<String> city = new ArrayList<>();

    /**
     * Passengers sorted by id and free of duplicates, filled in onCreate only when the ride is
     * found.
     */
    private List rows;
    private DatabaseHelper helper;
    private Dao<TaxiRide,Long> dao;
    private TaxiRide taxiRide;
    private PassengersListAdapter adapter;
    private TaxiServicesListAdapter taxiServicesListAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments that contain a long under "ID", as newInstance passes them;
        // Bundle.getLong returns 0 when the key is absent.
        long id = getArguments().getLong("ID");
        // OpenHelperManager counts users of the helper; the releaseHelper call in onDestroy
        // balances this call.
        helper = OpenHelperManager.getHelper(getActivity(),DatabaseHelper.class);
        try {
            dao = helper.getTaxiRideDao();
            QueryBuilder<TaxiRide,Long> queryBuilder = dao.queryBuilder();
            Where<TaxiRide, Long> where = queryBuilder.where();
            where.eq("id",id);
            PreparedQuery<TaxiRide> query = queryBuilder.prepare();
            List<TaxiRide> rideList = dao.query(query);
            // On an empty result taxiRide stays null, and onCreateView then removes the fragment
            // in place of drawing it.
            if(rideList != null && rideList.size()!=0){
                taxiRide = rideList.get(0);
                adapter = new PassengersListAdapter(getActivity(),taxiRide, taxiRide.getStatus(),helper,dao);
                Collection<Passenger> passengers = taxiRide.getPassengers();

                taxiServicesListAdapter = new TaxiServicesListAdapter(getActivity(),getChildFragmentManager(),taxiRide);
                taxiServicesListAdapter.setIsRideCreated(true);


                // The TreeSet orders passengers by id through passengerComparator and keeps only
                // the first passenger for each id; ids 7, 3, 7 give rows ordered 3, 7.
                Set<Passenger> set = new TreeSet<>(passengerComparator);
                set.addAll(passengers);

                rows = new ArrayList<>(set);

            }
        } catch (SQLException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check ties the release to a single acquire, even if onDestroy runs again.
        if(helper != null){
            OpenHelperManager.releaseHelper();
            helper = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fragment may return no view; backFrom has already scheduled its removal.
        if(taxiRide == null){
            backFrom();
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_rating_passengers,container,false);
        // The binding attaches only the hide-button click; every other view here is found by hand
        // with findViewById.
        unbinder = ButterKnife.bind(this,view);
        passengersList = (ListView)view.findViewById(R.id.passengers_listView);

        // Prints day without padding and two-digit month, e.g. 5 March as 5.03.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("d.MM");
        FragmentActivity activity = getActivity();

        TextView placeFrom = (TextView)view.findViewById(R.id.place_from);
        Fonts.setFontRobotoLight(placeFrom,activity);
        placeFrom.setText(taxiRide.getAddressStringFrom());

        TextView placeTo = (TextView)view.findViewById(R.id.place_to);
        Fonts.setFontRobotoLight(placeTo, activity);
        placeTo.setText(taxiRide.getAddressStringTo());

        TextView time = (TextView)view.findViewById(R.id.time);
        Fonts.setFontRobotoLight(time,activity);
        // Keeps the first five characters, e.g. 14:30:00 becomes 14:30; String.substring throws if
        // the stored time is shorter than five characters.
        time.setText(taxiRide.getTimeOfRide().substring(0,5));

        TextView date = (TextView)view.findViewById(R.id.date);
        Fonts.setFontRobotoLight(date, activity);
        // If Joda rejects a field value, the exception is ignored and the date view keeps its
        // layout text.
        try{
            DateTime dateTime = new DateTime(taxiRide.getDateOfRide());
            date.setText(fmt.print(dateTime));
        }catch(IllegalFieldValueException ignored){

        }

        TextView carIdentifier = (TextView)view.findViewById(R.id.car_identifier);
        Fonts.setFontRobotoLight(carIdentifier,activity);
        carIdentifier.setText(taxiRide.getCarIdentifier());

        TextView cost = (TextView)view.findViewById(R.id.cost);
        Fonts.setFontRobotoRegular(cost,activity);
        cost.setText(taxiRide.getCost());

        TextView carStatus = (TextView)view.findViewById(R.id.car_status);
        Fonts.setFontRobotoRegular(carStatus, activity);
        RideStatusUtil.setRideStatus(carStatus, taxiRide, activity);

        // The adapter is created in onCreate and outlives the view, so clearing it first stops
        // rows being added twice when the view is created again.
        adapter.clear();
        adapter.addAll(rows);
        passengersList.setAdapter(adapter);




        taxiServiceListView = (ListView)view.findViewById(R.id.taxi_services_list);
        taxiServiceListView.setAdapter(taxiServicesListAdapter);

        citySpinner = (Spinner)view.findViewById(R.id.taxi_city);
        CityAdapter cityAdapter = new CityAdapter(getActivity());
        // The spinner holds only the ride's city; when laid out it reports the initial selection,
        // so the service lookup runs as soon as the view is shown.
        addCitysToAdapter();
        cityAdapter.addAll(city);
        citySpinner.setAdapter(cityAdapter);
        citySpinner.setOnItemSelectedListener(citySpinnerCL);

        hideTaxiServicesListBtn = (ImageButton)view.findViewById(R.id.hide_taxi_services_btn);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(unbinder != null){
            unbinder.unbind();
        }
    }

    private void addCitysToAdapter(){
        city.clear();
        city.add(taxiRide.getCity().getName());
    }

    @OnClick({R.id.hide_taxi_services_btn})
    public void hideTaxiServicesListBtnClick(View v){

        if(taxiServiceListView.getVisibility() == View.VISIBLE){
            taxiServiceListView.setVisibility(View.GONE);
            hideTaxiServicesListBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_arrow));
        }else{
            taxiServiceListView.setVisibility(View.VISIBLE);
            hideTaxiServicesListBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_up_arrow));
        }
    }

    /**
     * Uses taxiRide, which onCreateView has confirmed is non-null before it registers this
     * listener.
     */
    AdapterView.OnItemSelectedListener citySpinnerCL = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Sends the selected city name, the ride's city id, both listeners and the services
            // adapter; results come back in taxiForCitySuccessListener or errorListener.
            TaxiServiceUtil.getTaxiServicePhoneForCity(
                    (String) citySpinner.getSelectedItem(),
                    taxiRide.getCity().getId(),
                    getActivity(),
                    taxiForCitySuccessListener,
                    errorListener,
                    taxiServicesListAdapter
            );
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private Response.Listener<JSONObject> taxiForCitySuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Log.e(FRAGMENT_TAG,"response : " + response);
            JSONArray collection = null;
            try {
                // If "collection" is missing or is not an array, collection stays null and the
                // adapter below is emptied.
                collection = response.getJSONArray("collection");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            List<TaxiService> taxiServices = new ArrayList<>();
            if(collection != null){
                Gson gson = new Gson();
                // Each element is converted to text and parsed with Gson; an element whose read
                // throws JSONException is skipped and the rest are kept.
                for(int i = 0;i < collection.length();i++){
                    try {
                        Object o = collection.get(i);
                        TaxiService taxiService = gson.fromJson(o.toString(),TaxiService.class);
                        taxiServices.add(taxiService);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            // Replaces the adapter's contents fully, so results from an earlier lookup do not
            // remain.
            taxiServicesListAdapter.clear();
            taxiServicesListAdapter.addAll(taxiServices);

        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(FRAGMENT_TAG,"error : " + error.networkResponse);

            // Only error responses with a body are parsed; any other failure is just logged.
            if(error.networkResponse != null && error.networkResponse.data != null){
                JSONObject errorObject = null;
                String json;
                try {
                    json = new String(error.networkResponse.data);
                    JSONObject jsonObject = new JSONObject(json);
                    // The "error" field holds a string of JSON, so it is parsed a second time
                    // before its "comment" is read.
                    errorObject = new JSONObject(jsonObject.getString("error"));
                    // Codes 400, 403, 404, 405 and 406 each show the server's comment; other codes
                    // show nothing. A parse failure is only printed.
                    switch (error.networkResponse.statusCode){
                        case 400 :
                            makeErrorMessageToast(errorObject.getString("comment"));
                            break;
                        case 403 :
                            makeErrorMessageToast(errorObject.getString("comment"));
                            break;
                        case 404 :
                            makeErrorMessageToast(errorObject.getString("comment"));
                            break;
                        case 405 :
                            makeErrorMessageToast(errorObject.getString("comment"));
                            break;
                        case 406 :
                            makeErrorMessageToast(errorObject.getString("comment"));
                            break;
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

            }
        }
    };

    private void makeErrorMessageToast(String massage){
        try {
            // A NullPointerException raised here, for example when the fragment has no activity,
            // is swallowed and no toast appears.
            Toast.makeText(getActivity(), massage
                    , Toast.LENGTH_SHORT).show();
        }catch(NullPointerException ignored){
        }
    }


    /**
     * Takes longitude first but passes latitude first to the geocoder. It returns the locality of
     * the best match, or null when geocoding fails or finds nothing.
     */
    private String getAddressCityLatLon(double longitude,double latitude){
        List<Address> addresses = null;
        try {
            addresses = GeocoderUtil.getGeocoder(getActivity()).getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (addresses != null && !addresses.isEmpty()) ? addresses.get(0).getLocality() : null;
    }

    Comparator<Passenger> passengerComparator = new Comparator<Passenger>() {
        @Override
        public int compare(Passenger lhs, Passenger rhs) {
            // Ordering depends only on passenger id, so passengers with equal ids count as the
            // same element in the TreeSet.
            return lhs.getPassengerId().compareTo(rhs.getPassengerId());
        }
    };

    /**
     * Removes this fragment through the activity's support fragment manager; called from
     * onCreateView when no ride was loaded.
     */
    private void backFrom(){
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .remove(this)
                .commit();

    }

    /**
     * args must carry the ride id as a long under "ID", which onCreate reads.
     */
    public static RatingPassengersFragment newInstance(Bundle args){
        RatingPassengersFragment fragment = new RatingPassengersFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
