/*
 * Builds an address picker for one numbered form field and returns the text plus an optional map
 * point to the target fragment. The starting text comes from the arguments. The point field tracks
 * the coordinates that match the current text and is cleared when text arrives without
 * coordinates. Home and work addresses live in UserPreferences and are saved from the current text
 * and point. A long press on the map drops a marker, stores the point and fills the text from a
 * background lookup; pick hands the result over and then dismisses.
 */
package org.brirelia.taxi.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.utility.util.GeocoderUtil;
import org.withmyfrieds.db.DatabaseHelper;

/**
 * Picks an address for one field of a taxi form: typed, the saved home or work address, one of
 * the user's earlier ride addresses, or a long press on the map. The result goes to the target
 * fragment (OnAddressPickListener).
 */
public class MapDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = MapDialogFragment.class.getSimpleName();

    public interface OnAddressPickListener {
        /**
         * point is null when the address was typed.
         */
        void onAddressPicked(int field, String address, LatLng point);
    }

    AutoCompleteTextView address;
    Button okButton;
    RelativeLayout homeAddressRow;
    RelativeLayout workAddressRow;
    TextView homeTv;
    TextView homeAddress;
    ImageView editHomeAddress;
    LinearLayout addressHistoryContainer;
    TextView workTv;
    TextView workAddress;
    Button history;
    ImageView clearBtn;
    ImageView editWorkAddress;
    MapView mapView;

    /**
     * Released in onDestroyView after the map is destroyed.
     */
    private Unbinder unbinder;
    /**
     * Coordinates for the current text, or null when the text came from typing, the clear button
     * or a history row. pick and the home and work save buttons send it along with the text.
     */
    private LatLng point;

    /**
     * field is stored untouched and handed back in onAddressPicked, so the caller knows which form
     * field to fill; address prefills the text box.
     */
    public static MapDialogFragment newInstance(int field, String address) {
        MapDialogFragment fragment = new MapDialogFragment();
        Bundle args = new Bundle();
        args.putInt("FIELD", field);
        args.putString("ADDRESS", address);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_taxi_map, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Starts from the caller's text with no point, so pressing OK without a map pick reports a
        // typed address.
        address.setText(getArguments().getString("ADDRESS"));
        // Fills the home and work rows before any tap can use them.
        showSavedAddresses();
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                address.setText("");
                // The text is gone, so coordinates from an earlier map pick must not stay attached
                // to new text.
                point = null;
            }
        });
        homeAddressRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the saved address with its saved coordinates; point returns null when
                // either coordinate was never stored, e.g. a home address saved without a map
                // pick.
                pick(UserPreferences.getHomeAddress(), point(UserPreferences.getHomeAddressLat(), UserPreferences.getHomeAddressLng()));
            }
        });
        workAddressRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(UserPreferences.getWorkAddress(), point(UserPreferences.getWorkAddressLat(), UserPreferences.getWorkAddressLng()));
            }
        });
        editHomeAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves whatever is in the text box together with the current point. With no
                // point, the coordinates are stored as null, so a later pick of this row gives a
                // null LatLng.
                UserPreferences.setHomeAddress(address.getText().toString());
                UserPreferences.setHomeAddressLat(point == null ? null : String.valueOf(point.latitude));
                UserPreferences.setHomeAddressLng(point == null ? null : String.valueOf(point.longitude));
                // Refreshes the row text and enables the row now that an address may exist.
                showSavedAddresses();
            }
        });
        editWorkAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the home save, into the work keys.
                UserPreferences.setWorkAddress(address.getText().toString());
                UserPreferences.setWorkAddressLat(point == null ? null : String.valueOf(point.latitude));
                UserPreferences.setWorkAddressLng(point == null ? null : String.valueOf(point.longitude));
                showSavedAddresses();
            }
        });
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHistory();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or spaces-only text shows an error on the field and keeps the dialog open;
                // otherwise the trimmed text goes out.
                if (TextUtils.isEmpty(address.getText().toString().trim())) {
                    address.setError(getString(R.string.taxi_enter_address));
                } else {
                    pick(address.getText().toString().trim(), point);
                }
            }
        });
        // MapView needs its lifecycle calls forwarded by hand; it is created and resumed here with
        // no saved state and destroyed in onDestroyView.
        mapView.onCreate(null);
        mapView.onResume();
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {
                // NaN marks an unknown position. The camera moves to the user's place at zoom 13
                // only when both coordinates are real numbers; otherwise it stays at the map's
                // default view.
                if (!Double.isNaN(UserPreferences.getLatitude()) && !Double.isNaN(UserPreferences.getLongitude())) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(UserPreferences.getLatitude(), UserPreferences.getLongitude()), 13));
                }
                map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                    @Override
                    public void onMapLongClick(LatLng latLng) {
                        // Clearing first keeps a single marker on the map, from the latest long
                        // press.
                        map.clear();
                        map.addMarker(new MarkerOptions().position(latLng));
                        // point is set at once; the text follows when the lookup returns.
                        point = latLng;
                        lookUpAddress(latLng);
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // The map is destroyed before super and the unbind, while its view still exists.
        mapView.onDestroy();
        super.onDestroyView();
        unbinder.unbind();
    }

    private void showSavedAddresses() {
        homeAddress.setText(UserPreferences.getHomeAddress());
        workAddress.setText(UserPreferences.getWorkAddress());
        // Rows with no saved address are disabled, so tapping them cannot send an empty pick.
        homeAddressRow.setEnabled(!TextUtils.isEmpty(UserPreferences.getHomeAddress()));
        workAddressRow.setEnabled(!TextUtils.isEmpty(UserPreferences.getWorkAddress()));
    }

    private void toggleHistory() {
        // A filled container means the list is open, so this press closes it; otherwise the list
        // is rebuilt from the database each time.
        if (addressHistoryContainer.getChildCount() > 0) {
            addressHistoryContainer.removeAllViews();
            return;
        }
        // LinkedHashSet drops repeated addresses but keeps the order they were first met, with
        // each ride's start before its destination.
        Set<String> addresses = new LinkedHashSet<>();
        // Each getHelper is paired with the releaseHelper below, which still runs when the query
        // fails because the exception is caught first.
        DatabaseHelper helper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            for (TaxiRide ride : helper.getTaxiRideDao().queryForAll()) {
                addresses.add(ride.getAddressStringFrom());
                addresses.add(ride.getAddressStringTo());
            }
        } catch (SQLException ignored) {
        }
        OpenHelperManager.releaseHelper();
        for (final String item : addresses) {
            TextView row = (TextView) LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_1, addressHistoryContainer, false);
            row.setText(item);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    address.setText(item);
                    // History supplies only text here, so any earlier map point is dropped.
                    point = null;
                }
            });
            addressHistoryContainer.addView(row);
        }
    }

    private void lookUpAddress(final LatLng latLng) {
        final Handler ui = new Handler(Looper.getMainLooper());
        // The lookup runs on its own thread so the UI doesn't wait on it; the result comes back
        // through the main-looper handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String found = GeocoderUtil.getAddress(getActivity(), latLng);
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        if (address != null) {
                            // When no address is found, the raw coordinates are shown instead,
                            // e.g. 55.75, 37.61.
                            address.setText(found != null ? found : latLng.latitude + ", " + latLng.longitude);
                        }
                    }
                });
            }
        }).start();
    }

    private void pick(String text, LatLng latLng) {
        // If the target doesn't implement the interface, the result is lost, yet the dialog still
        // closes.
        if (getTargetFragment() instanceof OnAddressPickListener) {
            ((OnAddressPickListener) getTargetFragment()).onAddressPicked(getArguments().getInt("FIELD"), text, latLng);
        }
        dismiss();
    }

    private static LatLng point(String lat, String lng) {
        // Both strings must be non-empty and parse as numbers: 55.75 and 37.61 give LatLng(55.75,
        // 37.61), while an empty latitude gives null.
        return TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng) ? null : new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
    }
}
