/*
 * Lets the user take a seat in an existing ride: the ride's details are loaded with getRide, and
 * the user's own pickup and drop-off default to the ride's addresses unless already filled.
 * MapDialogFragment, started with this fragment as its target, returns picked addresses through
 * onAddressPicked. Joining sends a JSON seat, remembers the phone, saves the returned ride to
 * history and reports the ride id to the activity if it implements IJoinToGroupTaxi.
 */
package org.brirelia.taxi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.api.TaxiRequestHelper;
import org.brirelia.taxi.dialog.MapDialogFragment;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.utility.runnable.TaxiHistoryRunnable;

/**
 * Takes a seat in a group ride (argument "ID"): the ride, where the user gets in and out, a
 * comment and their phone. The server refuses a full ride.
 */
public class JoinToGroupTaxiFragment extends Fragment implements MapDialogFragment.OnAddressPickListener {

    public static final String FRAGMENT_TAG = JoinToGroupTaxiFragment.class.getSimpleName();

    /**
     * Implemented by a host activity that wants the ride id once the join succeeds.
     */
    public interface IJoinToGroupTaxi {
        void joinToGroupTaxiBtnClicked(long taxiOrderID);
    }

    AutoCompleteTextView addressFrom;
    AutoCompleteTextView addressTo;
    TextView comment;
    TextView phoneNumber;
    TextView time;
    TextView date;
    TextView rideAddressFrom;
    TextView rideAddressTo;
    TextView cost;

    /**
     * Null after onDestroyView; the ride reply checks it because it can arrive after the view is
     * gone.
     */
    private Unbinder unbinder;
    private long id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_join_group_taxi, container, false);
        unbinder = ButterKnife.bind(this, view);
        // 0 when the "ID" argument is absent.
        id = getArguments().getLong("ID");
        phoneNumber.setText(UserPreferences.getPhoneNumber());
        TaxiRequestHelper.getRide(getActivity(), id, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (unbinder == null) {
                    return;
                }
                TaxiRide ride = new Gson().fromJson(response.toString(), TaxiRide.class);
                time.setText(ride.getTimeOfRide());
                date.setText(ride.getDateOfRide());
                rideAddressFrom.setText(ride.getAddressStringFrom());
                rideAddressTo.setText(ride.getAddressStringTo());
                cost.setText(ride.getCost());
                // Only empty fields take the ride's addresses, so an address typed or picked
                // before the reply arrives is kept.
                if (TextUtils.isEmpty(addressFrom.getText())) {
                    addressFrom.setText(ride.getAddressStringFrom());
                }
                if (TextUtils.isEmpty(addressTo.getText())) {
                    addressTo.setText(ride.getAddressStringTo());
                }
            }
        }, errorListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        unbinder = null;
    }

    public void joinToGroupTaxiBtnCL(View view) {
        // The trimmed phone is required; the addresses and comment may be empty strings.
        String phone = phoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            phoneNumber.setError(getString(R.string.taxi_enter_phone));
            return;
        }
        JSONObject seat = new JSONObject();
        // put throws only for a null key or a non-finite number, neither of which occurs with
        // these constant keys and string values.
        try {
            seat.put("address_from", addressFrom.getText().toString().trim())
                    .put("address_to", addressTo.getText().toString().trim())
                    .put("comment", comment.getText().toString().trim())
                    .put("phone", phone);
        } catch (JSONException ignored) {
        }
        // Stored before the request, so it is kept even if joining fails.
        UserPreferences.setPhoneNumber(phone);
        TaxiRequestHelper.joinRide(getActivity(), id, seat, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                TaxiHistoryRunnable.save(getActivity(), new Gson().fromJson(response.toString(), TaxiRide.class));
                // False when detached, since getActivity() is then null, so the callback is
                // skipped.
                if (getActivity() instanceof IJoinToGroupTaxi) {
                    ((IJoinToGroupTaxi) getActivity()).joinToGroupTaxiBtnClicked(id);
                }
            }
        }, errorListener);
    }

    public void btnFirstLocationCL(View view) {
        showMap(0, addressFrom);
    }

    public void btnSecondLocationCL(View view) {
        showMap(1, addressTo);
    }

    private void showMap(int field, TextView text) {
        // The dialog starts from the field's current text; field 0 means the pickup and 1 the
        // drop-off.
        MapDialogFragment dialog = MapDialogFragment.newInstance(field, text.getText().toString());
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), MapDialogFragment.FRAGMENT_TAG);
    }

    /**
     * Any field other than 0 goes to the drop-off; the picked point is not kept.
     */
    @Override
    public void onAddressPicked(int field, String address, LatLng point) {
        (field == 0 ? addressFrom : addressTo).setText(address);
    }

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Shows the server's comment when there is one, else the generic error, and only while
            // attached.
            if (getActivity() != null) {
                String comment = TaxiRequestHelper.errorComment(error);
                Toast.makeText(getActivity(), comment != null ? comment : getString(R.string.taxi_server_error), Toast.LENGTH_SHORT).show();
            }
        }
    };
}
