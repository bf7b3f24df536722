/*
 * Screen for setting up a meeting with another user. It shows that user's name and avatar, a
 * meeting-type spinner, a meeting-place spinner, a map where a long press picks a spot, and the
 * chosen date and time, then passes everything to TimePlanActivity. onCreate reads key_user_id and
 * the selected day from the extras. If a table_key extra is present, loadTables reads the Table
 * first, which adds a table row to the place list. Place selections set whereType and the address
 * line; openTimePlan copies these into the outgoing intent with the message and event extras. A
 * RESULT_OK coming back closes this screen.
 */
package org.brirelia.activities.meeting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.brirelia.PermissionRequestFragment;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.Table;
import org.brirelia.activities.meeting.api.MeetingTypeItem;
import org.brirelia.profile.api.LoadProfileTask;
import org.brirelia.profile.model.Profile;
import org.brirelia.taxi.utility.util.ProfileUtil;
import org.brirelia.taxi.view.NestedMapView;
import org.brirelia.utils.DateFormatUtil;
import org.brirelia.utils.EWLoader;
import org.brirelia.utils.L;

public class MeetingActivityNew extends AppCompatActivity {
    /**
     * Passed to startActivityForResult; onActivityResult checks only the result code, never this
     * value.
     */
    public static final int REQUEST_CODE = 96;
    static final String SELECTED_DAY_FOR_MEATING = "selected_day_for_meating";
    /**
     * Paired by index with type_label from R.array.meeting_type; getMeetingTypeValue loops over
     * this array's length, so the string array needs at least six entries.
     */
    private int[] type_meeting = {R.drawable.ic_business, R.drawable.ic_lunch, R.drawable.ic_coffee,
            R.drawable.ic_walk, R.drawable.ic_movie, R.drawable.ic_other};
    /**
     * Paired by index with places_label; getMeetingPlaceValue loops over the label count, so this
     * array needs at least as many entries as R.array.meeting_place.
     */
    private int[] places_meeting = {R.drawable.ic_recention, R.drawable.ic_outside, R.drawable.ic_inside, R.drawable
            .ic_coffee_break, R.drawable.ic_table, R.drawable.ic_inside_gps};
    private List<MeetingTypeItem> meetingTypeItemList;
    private List<MeetingTypeItem> meetingPlacesItemList;
    private Intent intent;
    private Date selectedDay;
    private String[] type_label;
    private String[] places_label;
    private String userId;
    private Spinner spinnerPlace;
    /**
     * Set only by a long press whose geocoding returns at least one address.
     */
    private LatLng mMeetingLocation;
    private RelativeLayout mMapContainer;
    private GoogleMap mGoogleMap;
    private Geocoder mGeocoder;
    private TextView mAddressLineTv;
    private CheckBox mGpsLocationCb;
    private String userAvatarUrl;
    private Profile loadProfile, myProfile;
    private int whereType;
    private Table table;
    private final int INTERVAL = 15;
    /**
     * Stays 0 until the first location fix moves the camera, then becomes 1 so later fixes leave
     * the camera alone.
     */
    private int counter = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_new);

        findViewById(R.id.get_directions_container).setVisibility(View.GONE);

        // Built once and refilled by openTimePlan on each invite press, so extras put on an
        // earlier press remain on it.
        intent = new Intent(this, TimePlanActivity.class);
        type_label = getResources().getStringArray(R.array.meeting_type);
        places_label = getResources().getStringArray(R.array.meeting_place);

        // getExtras() must be non-null here; a missing key_user_id leaves userId null, which
        // initHeader handles by skipping the profile load.
        userId = getIntent().getExtras().getString("key_user_id");
        selectedDay = (Date) getIntent().getExtras().getSerializable(SELECTED_DAY_FOR_MEATING);
        myProfile = ProfileUtil.getProfile();
        initActionBar();
        // The progress layout stays visible until initHeader hides it, either after the profile
        // loads or at once when there is no user id.
        setVisibilityProgressBar(true);

        // Both branches run the same init chain. loadTables only sets table first, which must
        // happen before initSpinner because the place list and its default selection depend on it.
        if (getIntent().hasExtra("table_key")) {
            loadTables();
        } else {
            initHeader();
            // Must run before initSpinner: the place spinner's listener calls
            // checkSpinnerPosition, which uses mMapContainer and mAddressLineTv assigned here.
            initWidget();
            initMapView();
            initSpinner();
            initDateTime();
        }

    }

    private void loadTables() {
        table = getIntent().getExtras().getParcelable("table_key");
        initHeader();
        initWidget();
        initMapView();
        initSpinner();
        initDateTime();
    }

    private void setVisibilityProgressBar(final boolean isVisibility) {
        // Posting through runOnUiThread lets this be called from the profile task's callback as
        // well as from the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isVisibility)
                    findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.progressBarLayout).setVisibility(View.GONE);

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        ((NestedMapView) findViewById(R.id.map_view)).onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initDateTime() {
        // The day a caller passed under SELECTED_DAY_FOR_MEATING, otherwise now.
        if (selectedDay == null) {
            selectedDay = new Date();
        }
        ((TextView) findViewById(R.id.date)).setText(DateFormatUtil.getDdMmmmDateFormat().format(selectedDay));
        ((TextView) findViewById(R.id.time)).setText(DateFormatUtil.getHhMmDateFormat().format(selectedDay));
    }


    private void initMapView() {
        NestedMapView mapView = ((NestedMapView) findViewById(R.id.map_view));
        mapView.setViewParent(((NestedScrollView) findViewById(R.id.scroll_view)));
        // onCreate(null) and onResume are called together because the activity does not forward
        // these calls to the MapView elsewhere.
        mapView.onCreate(null);
        mapView.onResume();
        mapView.setClickable(true);
        mapView.setFocusable(true);
        mapView.setDuplicateParentStateEnabled(false);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                setMapSetting(googleMap);
                // setMapSetting turns on my-location only when fine-location permission is already
                // granted. When it asks for permission instead, no location listener is attached.
                if (mGoogleMap.isMyLocationEnabled()) {
                    mGoogleMap.setOnMyLocationChangeListener(myLocationListener);
                }
                mGoogleMap.setOnMapLongClickListener(mOnMapLongClickListener);
            }
        });
    }

    private void setMapSetting(GoogleMap googleMap) {
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);
        // Without the permission, the request is handed to PermissionRequestFragment and the
        // my-location layer stays off.
        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            startPermissionFragment(android.Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            googleMap.setMyLocationEnabled(true);
        }
    }

    private void startPermissionFragment(String permissionName) {
        PermissionRequestFragment permissionRequestFragment = new PermissionRequestFragment();
        Bundle args = new Bundle();
        // The permission name travels to the fragment in its arguments Bundle under this key.
        args.putString("PERMISSION NAME", permissionName);
        permissionRequestFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, permissionRequestFragment,
                PermissionRequestFragment.FRAGMENT_TAG).commit();
    }

    private List<MeetingTypeItem> getMeetingTypeValue() {
        List<MeetingTypeItem> type = new ArrayList<>();
        // The loop is bounded by the icon count, so a shorter meeting_type array throws
        // ArrayIndexOutOfBoundsException.
        int size = type_meeting.length;
        for (int i = 0; i < size; i++) {
            MeetingTypeItem item = new MeetingTypeItem(type_meeting[i], type_label[i]);
            type.add(item);
        }
        return type;
    }

    private List<MeetingTypeItem> getMeetingPlaceValue() {
        List<MeetingTypeItem> type = new ArrayList<>();
        int size = places_label.length;
        for (int i = 0; i < size; i++) {
            MeetingTypeItem item = new MeetingTypeItem(places_meeting[i], places_label[i]);
            // Maps each icon to the MeetingVO constant that becomes whereType. Both ic_outside and
            // ic_inside_gps map to AT_THE_ENTRANCE_INSIDE_ON_THE_STREET.
            switch (places_meeting[i]) {
                case R.drawable.ic_recention:
                    item.setMeetingType(MeetingVO.NEAR_THE_RECEPTION_DESK);
                    break;
                case R.drawable.ic_inside:
                    item.setMeetingType(MeetingVO.AT_THE_ENTRANCE_INSIDE);
                    break;
                case R.drawable.ic_outside:
                    item.setMeetingType(MeetingVO.AT_THE_ENTRANCE_INSIDE_ON_THE_STREET);
                    break;
                case R.drawable.ic_coffee_break:
                    item.setMeetingType(MeetingVO.COFFEE_BREAK);
                    break;
                case R.drawable.ic_table:
                    item.setMeetingType(MeetingVO.TABLE);
                    break;
                case R.drawable.ic_inside_gps:
                    item.setMeetingType(MeetingVO.AT_THE_ENTRANCE_INSIDE_ON_THE_STREET);
                    break;
            }
            // The table row is listed only when a Table was passed. With six labels, a table gives
            // six items with the table at 4 and GPS at 5; without one, there are five items and
            // GPS moves to 4.
            if (places_meeting[i] == R.drawable.ic_table) {
                if (table != null) {
                    type.add(item);
                }
            } else {
                type.add(item);
            }
        }
        return type;
    }

    private void initSpinner() {

        Spinner spinner = (Spinner) findViewById(R.id.spinner1);
        meetingTypeItemList = getMeetingTypeValue();

        // Both spinners use the same adapter class over MeetingTypeItem lists, one for meeting
        // types and one for places.
        MeetingSpinnerAdapter adapter = new MeetingSpinnerAdapter(getApplicationContext(),
                meetingTypeItemList);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                                       long arg3) {
                L.d("position: " + position);
                L.d("getMeetingDay(): " + getMeetingDay());


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spinnerPlace = (Spinner) findViewById(R.id.place_spinner);
        meetingPlacesItemList = getMeetingPlaceValue();

        MeetingSpinnerAdapter adapterPlace = new MeetingSpinnerAdapter(getApplicationContext(),
                meetingPlacesItemList);
        spinnerPlace.setAdapter(adapterPlace);
        if (table != null) {
            // With a table, index 4 is the table row. whereType is set directly so it is correct
            // even if the user never touches the spinner.
            spinnerPlace.setSelection(4);
            whereType = meetingPlacesItemList.get(4).getMeetingType();
        }
        spinnerPlace.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The GPS row sits at label count minus 1 when the table row is listed and at
                // label count minus 2 when it is not. With six labels, that is position 5 or
                // position 4.
                if (table != null) {
                    checkSpinnerPosition(1, arg2);
                } else {
                    checkSpinnerPosition(2, arg2);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


    }

    private void checkSpinnerPosition(int position, int arg2) {
        // arrLength counts labels, not list items; the offset passed in makes up for the missing
        // table row.
        int arrLength = getResources().getStringArray(R.array.meeting_place).length;
        if (arg2 == arrLength - position) {
            // The GPS row opens the map and shows the GPS text; any other row hides the map and
            // shows that row's label.
            mMapContainer.setVisibility(View.VISIBLE);
            mAddressLineTv.setText(getResources().getString(R.string.gps));
        } else {
            mMapContainer.setVisibility(View.GONE);
            mAddressLineTv.setText(getResources().getStringArray(R.array.meeting_place)[arg2]);
        }

        // Read from the list item, so the value follows the list with or without the table row.
        whereType = meetingPlacesItemList.get(arg2).getMeetingType();
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);

        }

    }

    private String getMeetingDay() {

        // Time followed by the date, separated by one space, both formatted from selectedDay.
        return DateFormatUtil.getHhMmDateFormat().format(selectedDay) + " " + DateFormatUtil.getDdMmmDateFormat
                ().format(selectedDay);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK closes this screen, whatever the request code; other results leave it
        // open.
        switch (resultCode) {
            case RESULT_OK:
                finish();
                break;
        }
    }

    private void initHeader() {
        if (userId != null) {
            LoadProfileTask loadProfileTask = new LoadProfileTask() {

                @Override
                protected void onResult(final Profile result) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null) {
                                loadProfile = result;
                                // StringUtils.join treats null elements as empty strings, so a
                                // missing last name gives "Anna " and trim turns it into "Anna".
                                String userName = StringUtils.join(new String[]{result.getFirstName(), result
                                        .getLastName()}, " ").trim();
                                ((TextView) findViewById(R.id.user_name)).setText(userName);
                                ActionBar actionBar = getSupportActionBar();
                                if (actionBar != null) {
                                    String tittle = StringUtils.join(new String[]{getString(R.string.meetin_with),
                                            userName}, " ")
                                            .trim();
                                    actionBar.setTitle(tittle);
                                }
                                userAvatarUrl = result.getAvatarUrl();
                                // A null or empty URL keeps whatever image the layout already
                                // shows.
                                if (userAvatarUrl != null && userAvatarUrl.length() > 0) {
                                    ImageView userAvatar = (ImageView) findViewById(R.id.user_avatar);
                                    final int LOGO_SIZE = 70;
                                    final int CORNERS = 5;
                                    EWLoader.loadRoundCornerAvatar(MeetingActivityNew.this, userAvatarUrl, CORNERS, LOGO_SIZE, userAvatar, getResources().getDrawable(R.drawable.default_avatar));
                                }
                            }
                            // The progress layout is hidden even when the result is null, so the
                            // screen never stays blocked.
                            setVisibilityProgressBar(false);
                        }
                    });

                }
            };

            loadProfileTask.setUserId(userId);
            loadProfileTask.execute();
        } else {
            setVisibilityProgressBar(false);
        }

    }


    private void initWidget() {
        Button sendInviteButton = (Button) findViewById(R.id.buttonTripItem);
        sendInviteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                openTimePlan();

            }
        });

        mMapContainer = (RelativeLayout) findViewById(R.id.map_cotainer);
        mAddressLineTv = (TextView) findViewById(R.id.address_line);
        ImageView mapOpenBtn = (ImageView) findViewById(R.id.map_open_btn);
        mapOpenBtn.setOnClickListener(mOpenMapClickListener);

        mGpsLocationCb = (CheckBox) findViewById(R.id.allow_gps_location);
        mGpsLocationCb.setOnCheckedChangeListener(mOnCheckedChangeListener);

    }

    private void openTimePlan() {
        intent.putExtra("key_user_id", userId);
        if (spinnerPlace != null && spinnerPlace.getSelectedItemPosition() == 4 && table != null) {
            intent.putExtra("table_key", table);
        }
        // End time is copied only when a start time is present; a missing end time becomes 0.
        if (getIntent().hasExtra("EVENT_START_TIME")) {
            intent.putExtra("EVENT_START_TIME", getIntent().getLongExtra("EVENT_START_TIME", 0));
            intent.putExtra("EVENT_END_TIME", getIntent().getLongExtra("EVENT_END_TIME",
                    0));
        }
        if (table != null) {
            intent.putExtra("table_key", table);
            if (getIntent().hasExtra("map_tag")) {
                intent.putExtra("map_tag", (Parcelable) getIntent().getParcelableExtra("map_tag"));
            }
        }
        // Defaults to 0 when the incoming intent has no event_id.
        intent.putExtra("event_id", getIntent().getLongExtra("event_id", 0));
        intent.putExtra("MEETING_MESSAGE_KEY", ((EditText) findViewById(R.id
                .textViewCompany)).getText().toString());
        // Stays 0 until a place is selected, unless a table preset it in initSpinner.
        intent.putExtra("where_type", whereType);
        // Holds a place label, the GPS text, or a geocoded address, depending on the last
        // selection or long press.
        intent.putExtra("MEETING_ADDRESS_KEY", ((TextView) findViewById(R.id.address_line))
                .getText().toString());
        startActivityForResult(intent, REQUEST_CODE);
    }

    private GoogleMap.OnMyLocationChangeListener myLocationListener = new GoogleMap
            .OnMyLocationChangeListener() {

        @Override
        public void onMyLocationChange(Location location) {
            LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
            // After the first fix, later fixes do not move the camera.
            if (mGoogleMap != null && counter == 0) {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 16.0f));
                counter++;

            }

        }
    };

    private GoogleMap.OnMapLongClickListener mOnMapLongClickListener = new GoogleMap.OnMapLongClickListener() {
        // Only one address is requested, and only the first one is used.
        private int MAX_RESULT = 1;

        @Override
        public void onMapLongClick(LatLng latLng) {
            try {
                Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
                List<android.location.Address> addressList = geocoder.getFromLocation(latLng.latitude, latLng
                        .longitude, MAX_RESULT);
                // If geocoding finds no address or throws IOException, the previous location, text
                // and marker stay unchanged.
                if (addressList != null && addressList.size() > 0) {
                    mMeetingLocation = latLng;
                    android.location.Address address = addressList.get(0);
                    // A null locality becomes empty in the join, and trim removes the trailing
                    // space.
                    mAddressLineTv.setText(StringUtils.join(new String[]{address.getAddressLine(0), address
                            .getLocality()}, " ").trim());
                    // Clears the previous marker so only one pin is ever shown.
                    mGoogleMap.clear();
                    mGoogleMap.addMarker(new MarkerOptions().position(latLng));

                }
            } catch (IOException e) {
                L.e(e.toString());
            }

        }
    };

    private View.OnClickListener mOpenMapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Toggles the map. Opening it also selects the GPS row in the place spinner, using the
            // same index offsets as checkSpinnerPosition, so whereType follows through the spinner
            // listener.
            if (mMapContainer.getVisibility() == View.VISIBLE) {
                mMapContainer.setVisibility(View.GONE);
            } else {
                mMapContainer.setVisibility(View.VISIBLE);
                mAddressLineTv.setText(getResources().getString(R.string.gps));
                if (table != null) {
                    ((Spinner) findViewById(R.id.place_spinner)).setSelection(getResources().getStringArray(R.array
                            .meeting_place).length - 1);
                } else {
                    ((Spinner) findViewById(R.id.place_spinner)).setSelection(getResources().getStringArray(R.array
                            .meeting_place).length - 2);
                }
            }
        }
    };


    /**
     * Adds the zone's raw offset and ignores daylight saving; for a zone at +3 h this adds
     * 10,800,000 ms. An unknown zone ID resolves to GMT, which adds 0.
     */
    public static Date toGmtFromZone(Date date, String fromZone) {
        TimeZone pst = TimeZone.getTimeZone(fromZone);
        return new Date(date.getTime() + pst.getRawOffset());
    }

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton
            .OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // The checkbox changes only this label's text; nothing else here reads its state.
            if (checked) {
                ((TextView) findViewById(R.id.allow_gps_location_tv)).setText(getString(R.string
                        .allow_showing_my_location));
            } else {
                ((TextView) findViewById(R.id.allow_gps_location_tv)).setText(getString(R.string
                        .dont_allow_showing_my_location));

            }
        }
    };
}
