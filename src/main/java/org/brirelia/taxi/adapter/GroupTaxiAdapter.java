/*
 * Fills each list row of a group taxi ride with time, date, addresses, cost, owner avatar, seat
 * buttons and an embedded map. getView inflates a row or recycles one with its ViewHolder, resets
 * the holder's per-row state, and starts the map. The map's ready callback places start and end
 * markers and requests the road route; the parsed route is kept on the holder and drawn after the
 * map toggle is clicked and the map reports it has loaded. Tapping a seat toggles the current
 * profile's avatar there and shows or hides the join button, which hands the ride to the listener.
 * Clicking the row posts a RowClickEvent on the default EventBus.
 */
package org.brirelia.taxi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.google.android.gms.maps.CameraUpdate;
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
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.taxi.api.RoadRequest;
import org.brirelia.taxi.entity.Passenger;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.pojo.RouteResponse;
import org.brirelia.taxi.pojo.RowClickEvent;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.utility.util.ProfileUtil;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.taxi.view.NestedMapView;
import org.brirelia.utils.DateFormatUtil;

/**
 * Adapter for group taxi ride rows. The seat flags, passengerCount, gMap and roadResponse belong to
 * a row's holder; from and where are fields of the adapter and hold the last route requested.
 */
public class GroupTaxiAdapter extends ArrayAdapter<TaxiRide> {

    /**
     * setMapDirectionMarker writes both points as well as roadRequest, and only when both
     * latitudes are nonzero. Otherwise they keep the values from an earlier row.
     */
    public LatLng from; // Start point of map path
    public LatLng where; // Destination point of map path

    /**
     * Receives the ride whose join button was pressed.
     */
    public interface OnJoinToRideClickListener {
        void joinToRideClickListener(TaxiRide request);
    }

    /**
     * Taken from the context when the context implements the interface, and replaceable through
     * the setter. While it is null the join button does nothing.
     */
    private OnJoinToRideClickListener mOnJoinToRideClickListener;

    /**
     * Starts with an empty ride list, so rides must be added before any row appears.
     */
    public GroupTaxiAdapter(Context context, NestedScrollView scrollView) {
        super(context, R.layout.row_group_taxi_list, new ArrayList<TaxiRide>());
        if (context instanceof OnJoinToRideClickListener) {
            mOnJoinToRideClickListener = (OnJoinToRideClickListener) context;
        }
    }

    /**
     * Rebinds every part of the row on each call, because a recycled convertView still carries the
     * previous ride's images, seat flags, listeners and map.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TaxiRide taxiRide = getItem(position);

        ViewHolder holder;
        // Only a fresh view gets a new holder. It is stored as the tag so that recycling reuses
        // the bound views.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_group_taxi_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Replaced on each bind so the click posts the current ride's id and status, not those of
        // the ride the recycled view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new RowClickEvent(taxiRide.getId(), taxiRide.getStatus()));
            }
        });

        // Map is collapsed by default
        holder.mapCard.setVisibility(View.GONE);

        // getTimeOfRide must have at least five characters or substring throws; for example
        // "14:30:00" becomes "14:30".
        holder.time.setText(taxiRide.getTimeOfRide().substring(0, 5));

        // The value is treated as seconds and turned into milliseconds for the formatter. The L
        // suffix makes the product a long, so 1500000000 becomes 1500000000000 without int
        // overflow.
        holder.date.setText(DateFormatUtil.getDdMmmDateFormat().format(taxiRide.getTime() * 1000L));
        holder.placeFrom.setText(taxiRide.getAddressStringFrom());
        holder.placeTo.setText(taxiRide.getAddressStringTo());
        holder.cost.setText(taxiRide.getCost());

        // Only starts an asynchronous map load; markers and the route request follow later, after
        // getView has returned.
        initMap(taxiRide, holder);

        // Only the passenger whose id equals the ride owner supplies the owner avatar. If none
        // matches, the default avatar is shown.
        Picasso.with(getContext()).cancelRequest(holder.groupOwner);
        holder.groupOwner.setImageDrawable(getContext().getResources().getDrawable(R.drawable.default_avatar));
        if (taxiRide.getPassengers() != null) {
            for (Passenger passenger : taxiRide.getPassengers()) {
                // equals is called on the passenger's id, so each passenger needs a non-null id.
                // Every matching passenger starts a load into the same view.
                if (passenger.getPassengerId().equals(taxiRide.getOwnerOnRide())) {
                    downloadAvatar(holder.groupOwner, passenger.getAvatarIcon());
                }
            }
        }


        // All three seats start as the join plus icon. initFreePlace then hides the seats that are
        // not free.
        holder.firstPassenger.setImageDrawable(getContext().getResources().getDrawable(R.drawable.join_plus));
        holder.secondPassenger.setImageDrawable(getContext().getResources().getDrawable(R.drawable.join_plus));
        holder.thirdPassenger.setImageDrawable(getContext().getResources().getDrawable(R.drawable.join_plus));
        // The seats show the plus again, so a recycled row starts with no seat taken.
        holder.isFirstSeatTaken = holder.isSecondSeatTaken = holder.isThirdSeatTaken = false;
        // Goes up or down by one on each seat toggle, so it always equals 1 plus the number of
        // seats taken.
        holder.passengerCount = 1;
        // All flags are false at this point, so this hides the join button.
        setJoinButtonVisibility(holder, View.GONE);
        // New listeners bound to this holder replace the recycled ones. They read and change this
        // holder's flags.
        holder.firstPassenger.setOnClickListener(getFirstClickListener(holder, getContext()));
        holder.secondPassenger.setOnClickListener(getSecondClickListener(holder, getContext()));
        holder.thirdPassenger.setOnClickListener(getThirdClickListener(holder, getContext()));

        // Tapping the owner avatar opens that owner's profile.
        holder.groupOwner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(taxiRide);
            }
        });

        holder.collapseMapBtn.setOnClickListener(getMapClickListener(holder, getContext()));

        // Hands the ride bound at this call to the join listener, if one is set when clicked.
        holder.btnJoinOrBlaBlaCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnJoinToRideClickListener != null) {
                    mOnJoinToRideClickListener.joinToRideClickListener(taxiRide);
                }
            }
        });


        // Needs a non-null passenger list, unlike the owner loop above, which checks for null.
        initFreePlace(taxiRide, holder);

        return convertView;
    }

    /**
     * Replaces any listener taken from the context in the constructor. Passing null makes the join
     * button do nothing.
     */
    public void setOnJoinToRideClickListener(OnJoinToRideClickListener mOnJoinToRideClickListener) {
        this.mOnJoinToRideClickListener = mOnJoinToRideClickListener;
    }

    /**
     * Drives the MapView lifecycle by hand, calling onCreate and onResume on every bind, and
     * passes the row's scroll view to the map view. roadResponse is cleared first so the toggle
     * cannot draw the previous ride's route before the new one arrives.
     */
    private void initMap(final TaxiRide taxiRide, final ViewHolder holder) {
        holder.map.setViewParent(holder.mScrollView);
        holder.map.onCreate(null);
        holder.map.onResume();
        holder.map.setClickable(true);
        holder.map.setFocusable(true);
        holder.map.setDuplicateParentStateEnabled(false);
        holder.roadResponse = null;
        holder.map.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The GoogleMap is kept on the holder so the map toggle can draw on it later.
                holder.gMap = googleMap;
                // Removes markers and lines left from the ride this holder showed before.
                holder.gMap.clear();
                setMapDirectionMarker(holder.gMap, taxiRide);
                roadRequest(taxiRide, holder);
            }
        });
    }

    /**
     * A latitude of exactly 0.0 is treated as having no coordinates, and then no request is sent.
     * The parsed route replaces the row's roadResponse. No error listener is passed.
     */
    private void roadRequest(TaxiRide taxiRide, final ViewHolder holder) {
        if (taxiRide != null && taxiRide.getCoordinates() != null && taxiRide.getCoordinates().getFromLat() != 0.0d && taxiRide.getCoordinates().getToLat() != 0.0d) {
            from = new LatLng(taxiRide.getCoordinates().getFromLat(), taxiRide.getCoordinates().getFromLng());
            where = new LatLng(taxiRide.getCoordinates().getToLat(), taxiRide.getCoordinates().getToLng());

            // The parsed result is stored on the holder passed in, not on the ride.
            RoadRequest roadRequest = new RoadRequest(from, where, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Gson gson = new Gson();
                    // Gson maps the whole JSON response onto RouteResponse and ignores fields that
                    // class does not declare.
                    holder.roadResponse = gson.fromJson(response.toString(), new TypeToken<RouteResponse>() {
                    }.getType());
                }
            }, null);

            // Handed to RequestQueueUtil for sending; this method returns at once and the response
            // arrives later in the listener.
            RequestQueueUtil.addRequest(getContext(), roadRequest);
        }
    }

    /**
     * Free places equal capacity minus current passengers. For example, capacity 3 with 1
     * passenger gives 2, so only the third slot is hidden. A result of 3 or more, or below 0,
     * leaves all slots visible. getPassengers must not be null here.
     */
    private void initFreePlace(TaxiRide taxiRide, ViewHolder holder) {
        int freePlaces = taxiRide.getPassengerCount() - taxiRide.getPassengers().size();

        // Reset to visible first, because a recycled row may still have seats hidden for its
        // previous ride.
        holder.firstPassenger.setVisibility(View.VISIBLE);
        holder.secondPassenger.setVisibility(View.VISIBLE);
        holder.thirdPassenger.setVisibility(View.VISIBLE);
        switch (freePlaces) {
            case 0:
                // No free place, for example capacity 3 with 3 passengers, hides all three seats.
                holder.firstPassenger.setVisibility(View.INVISIBLE);
                holder.secondPassenger.setVisibility(View.INVISIBLE);
                holder.thirdPassenger.setVisibility(View.INVISIBLE);
                break;
            case 1:
                // One free place leaves only the first seat visible.
                holder.secondPassenger.setVisibility(View.INVISIBLE);
                holder.thirdPassenger.setVisibility(View.INVISIBLE);
                break;
            case 2:
                holder.thirdPassenger.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the owner's id under key_profile_id to the profile screen.
     */
    private void openProfile(TaxiRide taxiRide) {
        Intent intent = new Intent(getContext(), ProfileFragmentActivity.class);
        intent.putExtra("key_profile_id", taxiRide.getOwnerOnRide());
        getContext().startActivity(intent);
    }

    /**
     * Loads url into image and falls back to the default avatar if the load fails. A
     * NullPointerException while building the request also yields the default avatar; Uri.parse
     * throws one when url is null.
     */
    private void downloadAvatar(ImageView image, String url) {
        try {
            Picasso.with(getContext())
                    .load(Uri.parse(url))
                    .error(R.drawable.default_avatar)
                    .into(image);
        } catch (NullPointerException e) {
            image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.default_avatar));
        }
    }

    /**
     * Toggles the first seat. A free seat shows the current profile's avatar and raises
     * passengerCount; a taken seat goes back to the plus and lowers it. Starting from 1, taking
     * seats one and two gives 3, and then freeing seat one gives 2.
     */
    private View.OnClickListener getFirstClickListener(final ViewHolder holder,
                                                       final Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!holder.isFirstSeatTaken) {
                    downloadAvatar(holder.firstPassenger, ProfileUtil.getProfile().getAvatarUrl());
                    holder.passengerCount++;
                    holder.isFirstSeatTaken = true;
                    // VISIBLE always shows the button, whatever the other seats hold.
                    setJoinButtonVisibility(holder, View.VISIBLE);
                } else {
                    holder.firstPassenger.setImageDrawable(context.getResources().getDrawable(R.drawable.join_plus));
                    --holder.passengerCount;
                    holder.isFirstSeatTaken = false;
                    // The button is hidden only if the other two seats are also free.
                    setJoinButtonVisibility(holder, View.GONE);
                }
            }
        };
    }

    /**
     * The same toggle as the first seat, using the second seat's view and flag.
     */
    private View.OnClickListener getSecondClickListener(final ViewHolder holder,
                                                        final Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!holder.isSecondSeatTaken) {
                    downloadAvatar(holder.secondPassenger, ProfileUtil.getProfile().getAvatarUrl());
                    holder.passengerCount++;
                    holder.isSecondSeatTaken = true;
                    setJoinButtonVisibility(holder, View.VISIBLE);
                } else {
                    holder.secondPassenger.setImageDrawable(context.getResources().getDrawable(R.drawable.join_plus));
                    --holder.passengerCount;
                    holder.isSecondSeatTaken = false;
                    setJoinButtonVisibility(holder, View.GONE);
                }
            }
        };
    }

    /**
     * The same toggle as the first seat, using the third seat's view and flag.
     */
    private View.OnClickListener getThirdClickListener(final ViewHolder holder,
                                                       final Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!holder.isThirdSeatTaken) {
                    downloadAvatar(holder.thirdPassenger, ProfileUtil.getProfile().getAvatarUrl());
                    holder.passengerCount++;
                    holder.isThirdSeatTaken = true;
                    setJoinButtonVisibility(holder, View.VISIBLE);
                } else {
                    holder.thirdPassenger.setImageDrawable(context.getResources().getDrawable(R.drawable.join_plus));
                    --holder.passengerCount;
                    holder.isThirdSeatTaken = false;
                    setJoinButtonVisibility(holder, View.GONE);
                }
            }
        };
    }

    /**
     * The button is hidden only when no seat is taken; otherwise it is shown.
     */
    private void setJoinButtonVisibility(ViewHolder holder, int visibility) {
        // For example, freeing the first seat while the third is still taken passes GONE, but the
        // button stays visible.
        if (visibility == View.GONE && !holder.isFirstSeatTaken
                && !holder.isSecondSeatTaken && !holder.isThirdSeatTaken) {
            holder.btnJoinOrBlaBlaCar.setVisibility(visibility);
        } else {
            holder.btnJoinOrBlaBlaCar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the map and a route are both present, each click registers a map-loaded callback that
     * draws the route; without a route yet, the card still toggles but this click draws nothing.
     * The card's current visibility picks the direction: a visible card collapses and shows the
     * down arrow, any other expands and shows the up arrow.
     */
    private View.OnClickListener getMapClickListener(final ViewHolder holder, final Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.gMap != null && holder.roadResponse != null) {
                    // Drawing waits for the map to report it has loaded, which is required by the
                    // bounds-based camera move in onMapDraw.
                    holder.gMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            onMapDraw(holder.gMap, holder.roadResponse);
                        }
                    });
                }

                if (holder.mapCard.getVisibility() == View.VISIBLE) {
                    holder.mapCard.setVisibility(View.GONE);
                    holder.collapseMapBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_down_arrow));

                } else if (holder.map != null) {
                    holder.mapCard.setVisibility(View.VISIBLE);
                    holder.collapseMapBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_up_arrow));

                }
            }
        };
    }

    private void onMapDraw(GoogleMap googleMap, RouteResponse roadResponse) {
        List<LatLng> mPoints = PolyUtil.decode(roadResponse.getPoints()); // Decode the encoded "points" string into LatLng list

        PolylineOptions polylineOptions = new PolylineOptions()
                .width(3)
                .color(Color.RED)
                .geodesic(false);

        LatLngBounds.Builder latLtnBuilder = new LatLngBounds.Builder();
        for (int i = 0; i < mPoints.size(); i++) {
            polylineOptions.add(mPoints.get(i)); // Add the route point to the polyline

            latLtnBuilder.include(mPoints.get(i));
            googleMap.addPolyline(polylineOptions);
            // The 35 is padding in pixels around the bounds. This form of newLatLngBounds needs
            // the map to be laid out, which is why drawing runs from the map-loaded callback.
            CameraUpdate track = CameraUpdateFactory.newLatLngBounds(latLtnBuilder.build(), 35);
            googleMap.moveCamera(track);
        }
    }

    /**
     * Marks the start with point_map_a and the destination with point_map_b, using the same
     * nonzero-latitude rule as roadRequest. It also overwrites from and where.
     */
    private void setMapDirectionMarker(GoogleMap googleMap, TaxiRide taxiRide) {

        if (taxiRide.getCoordinates() != null && taxiRide.getCoordinates().getFromLat() != 0.0d && taxiRide.getCoordinates().getToLat() != 0.0d) {
            from = new LatLng(taxiRide.getCoordinates().getFromLat(), taxiRide.getCoordinates().getFromLng());
            where = new LatLng(taxiRide.getCoordinates().getToLat(), taxiRide.getCoordinates().getToLng());

            googleMap.addMarker(new MarkerOptions().position(from).icon(BitmapDescriptorFactory.fromResource(R.drawable.point_map_a)));
            googleMap.addMarker(new MarkerOptions().position(where).icon(BitmapDescriptorFactory.fromResource(R.drawable.point_map_b)));

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(from);
            builder.include(where);
        }
    }

    /**
     * Inner rather than static, so the constructor can call the adapter's getContext. Holds the
     * bound views plus per-row state: the ready map, the last parsed route, the seat flags and
     * passengerCount.
     */
    protected class ViewHolder {
        @BindView(R.id.taxiRideCard)
        protected CardView taxiRideCard;
        @BindView(R.id.mapCard)
        protected CardView mapCard;
        @BindView(R.id.time)
        protected TextView time;
        @BindView(R.id.date)
        protected TextView date;
        @BindView(R.id.place_from)
        protected TextView placeFrom;
        @BindView(R.id.place_to)
        protected TextView placeTo;
        @BindView(R.id.cost)
        protected TextView cost;
        @BindView(R.id.mapview)
        protected NestedMapView map;
        @BindView(R.id.groupOwner)
        protected ImageView groupOwner;
        @BindView(R.id.join_group_btn)
        protected Button btnJoinOrBlaBlaCar;
        @BindView(R.id.companionGroup1)
        protected ImageView firstPassenger;
        @BindView(R.id.companionGroup2)
        protected ImageView secondPassenger;
        @BindView(R.id.companionGroup3)
        protected ImageView thirdPassenger;
        @BindView(R.id.collapse_group_map_btn)
        protected ImageButton collapseMapBtn;
        @BindView(R.id.layout_time_call_taxi)
        protected LinearLayout layoutTimeCallTaxi;
        @BindView(R.id.rideCostContainer)
        protected LinearLayout rideCostContainer;
        @BindView(R.id.scrollView)
        protected NestedScrollView mScrollView;

        /**
         * Null until this holder's first map-ready callback runs; it is kept across rebinds.
         */
        private GoogleMap gMap;
        /**
         * Cleared by each initMap and set when the route response arrives; the toggle draws only
         * while it is set.
         */
        private RouteResponse roadResponse;
        private int passengerCount = 1;
        /**
         * Set and cleared only by the three seat click listeners, and cleared at each bind.
         */
        private boolean isFirstSeatTaken = false;
        private boolean isSecondSeatTaken = false;
        private boolean isThirdSeatTaken = false;


        /**
         * ButterKnife.bind must come first, because the font calls below need placeFrom, placeTo
         * and cost already bound.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);

            Fonts.setFontRobotoLight(placeFrom, getContext());
            Fonts.setFontRobotoLight(placeTo, getContext());
            Fonts.setFontRobotoLight(cost, getContext());
        }
    }
}
