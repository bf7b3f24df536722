/*
 * Shows where the visitors of one event are on a map and lets the user turn sharing of their own
 * location for that event on or off. onCreate resolves the event id, binds to
 * SendUserLocationGeoService and asks for the map. Once the map is ready, the visitors are loaded
 * with the "all" filter, and each filter button reloads them through loadVisitors. showVisitors
 * turns that JSON answer into markers and into the mVisitors id-to-position map, which
 * onSearchItemClick uses when the search fragment reports a chosen person. The sharing state is
 * read from UserPreferences, while toggling it and setting the update interval go through the
 * bound service, so without a connection the toggle does nothing and the chosen interval is not
 * applied.
 */
package org.brirelia.event.user_location;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.EventProxy;
import org.brirelia.event.user_location.fragment.SearchFragment;
import org.brirelia.model.Model;
import org.brirelia.taxi.service.SendUserLocationGeoService;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.transport.SearchCitiesEditView;
import org.brirelia.web.params.RestUrls;

/**
 * The event's visitors on a map ("EVENT_ID", else the open event), filtered by all / friends / my
 * country / a city, with the switch that shares my location for this event and its period.
 */
public class EventUserLocationActivity extends AppCompatActivity implements SearchFragment.OnSearchItemClickListener {
    /**
     * Values of the "filter" query parameter that loadVisitors sends to the server.
     */
    static final String FILTER_ALL = "all", FILTER_FRIENDS = "friends", FILTER_COUNTRY = "country", FILTER_CITY = "city";

    @BindView(R.id.my_geolocation_btn) LinearLayout myGeolocationBtn;
    @BindView(R.id.check_box_image_view) ImageView checkBoxIv;
    @BindView(R.id.my_geolocation_text_view) TextView myGeolocationTv;
    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.search_edit_area) SearchCitiesEditView searchCitiesEditView;
    @BindView(R.id.search_container) LinearLayout searchContainer;
    @BindView(R.id.dialog_title) TextView dialogTitle;
    @BindView(R.id.period_radio_group) RadioGroup periodRadioGroup;
    @BindView(R.id.settings_dialog) LinearLayout settingsDialog;
    @BindView(R.id.friends_btn) TextView friendBtn;

    /**
     * Kept from ButterKnife.bind in onCreate so that onDestroy can release the bound views.
     */
    private Unbinder mUnbinder;
    private MapView mMapView;
    /**
     * Null until onMapReady runs; onSearchItemClick checks it before moving the camera.
     */
    private GoogleMap mMap;
    /**
     * 0 when neither the intent nor an open event supplies an id, and the sharing toggle then does
     * nothing.
     */
    private long mEventId;
    /**
     * Set only while bound: null before onServiceConnected and again after onServiceDisconnected.
     */
    private SendUserLocationGeoService mService;
    /**
     * Maps a visitor's user id to their position from the last loaded list and is replaced on
     * every successful load, so a search only finds people that the current filter returned.
     */
    private final Map<Integer, LatLng> mVisitors = new HashMap<>();

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = ((SendUserLocationGeoService.SendPassengersLocationBinder) binder).getService();
            // Refreshes the checkbox once connected, because this is the point at which the toggle
            // starts to work.
            showSharing();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_user_location);
        mUnbinder = ButterKnife.bind(this);
        // An absent extra reads as 0, which falls back to the event that the event proxy reports
        // as open.
        mEventId = getIntent().getLongExtra("EVENT_ID", 0);
        if (mEventId == 0) {
            Event open = ((EventProxy) Model.instance().getProxy("event.proxy")).getOpenEvent();
            mEventId = open == null ? 0 : open.getEventId();
        }
        // The views are bound already, so the checkbox shows the stored state before the map or
        // the service is ready.
        showSharing();
        mMapView = (MapView) findViewById(R.id.user_location_map);
        // MapView needs the activity lifecycle forwarded to it: onCreate here, and onResume,
        // onPause and onDestroy below.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                // The first load waits for the map, since showVisitors draws on mMap.
                loadVisitors(FILTER_ALL, null);
            }
        });
        // BIND_AUTO_CREATE creates the service for this binding; only the startService call in
        // onGeolocationBtnClick keeps it running after unbindService in onDestroy.
        bindService(new Intent(this, SendUserLocationGeoService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unbinds before the map and views are released; the service stays alive only if it was
        // also started.
        unbindService(mConnection);
        mMapView.onDestroy();
        mUnbinder.unbind();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This item id is the one that onOptionsItemSelected checks for.
        menu.add(0, R.id.search_field, 0, R.string.chat_search_hint);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search_field) {
            SearchFragment fragment = new SearchFragment();
            Bundle args = new Bundle();
            // The fragment reads the event id under "event_id", and the back-stack entry lets Back
            // remove the fragment again.
            args.putLong("event_id", mEventId);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.user_location_container, fragment, SearchFragment.FRAGMENT_TAG)
                    .addToBackStack(SearchFragment.FRAGMENT_TAG).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSearchItemClick(CheckInPeopleResponse people) {
        // Looks the person up by user id among the positions of the last load; zoom 16 centres
        // close on them. Both a missing position and a map that is not ready yet show the
        // not-found toast.
        LatLng position = mVisitors.get(people.getUserId());
        if (position != null && mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
        } else {
            Toast.makeText(this, R.string.visitors_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    boolean isSharing() {
        // Sharing counts as on when the event id, as a string, is in the preference set of events
        // with allowed location; showSharing rereads this right after the service calls in
        // onGeolocationBtnClick.
        return UserPreferences.getAllowedLocationEvent().contains(String.valueOf(mEventId));
    }

    private void showSharing() {
        checkBoxIv.setImageResource(isSharing() ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
    }

    /**
     * Toggles sharing for this event. Turning it on both starts the service, so it runs on its
     * own, and asks it for updates for mEventId; turning it off only stops updates for this event.
     */
    void onGeolocationBtnClick() {
        if (mService == null || mEventId == 0) {
            return;
        }
        if (isSharing()) {
            mService.stopLocationUpdates(mEventId);
        } else {
            startService(new Intent(this, SendUserLocationGeoService.class));
            mService.startLocationUpdates(mEventId);
        }
        showSharing();
    }

    void friendsBtn() {
        loadVisitors(FILTER_FRIENDS, null);
    }

    void allUserBtn() {
        loadVisitors(FILTER_ALL, null);
    }

    void fromMyCountryBtn() {
        loadVisitors(FILTER_COUNTRY, null);
    }

    /**
     * Reveals the city search box on first use; an empty or blank entry sends filter=city with no
     * city parameter.
     */
    void fromMyCityBtn(View view) {
        String city = searchCitiesEditView.getText().toString().trim();
        if (searchContainer.getVisibility() != View.VISIBLE) {
            searchContainer.setVisibility(View.VISIBLE);
        }
        loadVisitors(FILTER_CITY, city.isEmpty() ? null : city);
    }

    void settingsBtn() {
        settingsDialog.setVisibility(View.VISIBLE);
    }

    void okBtn() {
        // The interval in ms: the 30-minute choice gives 30 * 60 * 1000 = 1,800,000, and any other
        // choice gives 3,600,000, which is one hour.
        long interval = periodRadioGroup.getCheckedRadioButtonId() == R.id.period_30_minutes ? 30 * 60 * 1000L : 60 * 60 * 1000L;
        if (mService != null) {
            mService.setInterval(interval);
        }
        // The dialog closes even when no service is bound.
        settingsDialog.setVisibility(View.GONE);
    }

    private void loadVisitors(String filter, String city) {
        // The event id is formatted into the URL, then filter and, if given, city are appended as
        // query parameters, e.g. filter=city&city=Paris.
        Uri.Builder url = Uri.parse(String.format(RestUrls.EVENT_USERS_LOCATIONS, mEventId)).buildUpon()
                .appendQueryParameter("filter", filter);
        if (city != null) {
            url.appendQueryParameter("city", city);
        }
        progressBar.setVisibility(View.VISIBLE);
        RequestQueueUtil.addRequest(this, new JsonArrayRequest(url.build().toString(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // progressBar becomes null once onDestroy unbinds the views, so an answer that
                // arrives late is ignored instead of touching a closed screen.
                if (progressBar == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                showVisitors(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressBar == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                Toast.makeText(EventUserLocationActivity.this, R.string.visitors_not_found, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Each request carries the stored user token in the USER-AUTH header.
                headers.put("USER-AUTH", UserPreferences.getToken());
                return headers;
            }
        });
    }

    private void showVisitors(JSONArray visitors) {
        // Clears the old markers and positions first, so the map and the search lookup both match
        // the latest list.
        mMap.clear();
        mVisitors.clear();
        for (int i = 0; i < visitors.length(); i++) {
            JSONObject v = visitors.optJSONObject(i);
            // Entries with a repeated user_id keep both markers, but mVisitors holds only the
            // later position.
            LatLng position = new LatLng(v.optDouble("lat"), v.optDouble("lng"));
            mVisitors.put(v.optInt("user_id"), position);
            mMap.addMarker(new MarkerOptions().position(position).title(v.optString("first_name") + " " + v.optString("last_name")));
        }
    }
}
