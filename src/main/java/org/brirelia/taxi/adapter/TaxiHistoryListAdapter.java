/*
 * Shows past taxi rides as list rows and routes row, delete and recreate taps. getView reuses a
 * row's holder through the view tag and fills it with the ride's addresses, its date and time
 * taken from a seconds timestamp, cost, status and car identifier. It also attaches click
 * listeners bound to that ride. Delete taps go to the delegate given at construction. Recreate
 * taps restamp the ride, park it in TaxiRideHolder and post a RecreateRideEvent on the default
 * EventBus. addAll remembers the last non-null collection so that deleteRide can rebuild the list
 * from it.
 */
package org.brirelia.taxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.joda.time.IllegalFieldValueException;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.brirelia.R;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.pojo.RecreateRideEvent;
import org.brirelia.taxi.pojo.RowClickEvent;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.utility.TaxiRideHolder;
import org.brirelia.taxi.utility.util.ProfileUtil;
import org.brirelia.taxi.utility.util.RideStatusUtil;
import org.brirelia.taxi.utility.util.TimeUtil;
import org.brirelia.utils.DateFormatUtil;
import org.brirelia.utils.L;

public class TaxiHistoryListAdapter extends ArrayAdapter<TaxiRide> {

    /**
     * The collection last passed to addAll, held as the caller's own object rather than a copy.
     * deleteRide removes from it directly.
     */
    private Collection<? extends TaxiRide> rideList;
    private OnRideRefreshListener onRideRefreshListener;
    private OnRideDeleteListener onRideDeleteListener;
    private DateTimeFormatter fmt = DateTimeFormat.forPattern("d.MM");

    /**
     * Starts with an empty backing list, so rows appear only after addAll.
     */
    public TaxiHistoryListAdapter(Context context, OnRideDeleteListener onRideDeleteListener, OnRideRefreshListener onRideRefreshListener) {
        super(context, R.layout.row_my_taxi_history_list, new ArrayList<TaxiRide>());
        this.onRideDeleteListener = onRideDeleteListener;
        this.onRideRefreshListener = onRideRefreshListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TaxiRide taxiRide = getItem(position);
        final Context context = getContext();

        final CustomClickListener customClickListener = new CustomClickListener(taxiRide);
        ViewHolder holder;
        View view = null;
        // New rows are inflated without attaching to parent, because the list attaches them. They
        // keep their holder in the tag, so recycled rows skip the ButterKnife lookups.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_my_taxi_history_list, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        if(view != null) {
            // The row listener is replaced on every bind, so a recycled row reports the ride it
            // now shows and not the one it was created for.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new RowClickEvent(taxiRide.getId(), taxiRide.getStatus()));
                }
            });
        }

        holder.action.setVisibility(View.VISIBLE);
        // Status 1 hides the action row. Visibility is first reset to VISIBLE because a recycled
        // row may have been hidden by an earlier ride.
        if (taxiRide.getStatus() == 1) {
            holder.action.setVisibility(View.GONE);
        }

        holder.btnDelete.setOnClickListener(customClickListener);
        holder.btnRefresh.setOnClickListener(customClickListener);

        holder.placeFrom.setText(taxiRide.getAddressStringFrom());
        holder.placeTo.setText(taxiRide.getAddressStringTo());

        try {
            // getTime is in seconds. Multiplying by 1000L in long arithmetic gives the
            // milliseconds Date needs without int overflow, e.g. 1500000000 becomes 1500000000000.
            Date d = new Date(taxiRide.getTime() * 1000L);
            holder.date.setText(DateFormatUtil.getDdMmmDateFormat().format(d));
            holder.time.setText(DateFormatUtil.getHhMmDateFormat().format(d));

        } catch (IllegalFieldValueException exception) {
            // A formatting error is only logged, and the row is still returned with its other
            // fields filled.
            L.e(exception.toString());
        }
        holder.cost.setText(taxiRide.getCost());

        RideStatusUtil.setRideStatus(holder.carStatus, taxiRide, context);
        holder.carNameIdentifier.setText(taxiRide.getCarIdentifier());

        return view;
    }

    @Override
    public void addAll(Collection<? extends TaxiRide> rideList) {
        if (rideList != null) {
            this.rideList = rideList;
            super.addAll(rideList);
        }
    }

    /**
     * Requires an earlier addAll with a non-null collection. It removes the ride from that
     * collection, then clears and re-adds what remains, which with ArrayAdapter's default
     * notify-on-change refreshes the list.
     */
    public void deleteRide(TaxiRide taxiRide) {
        rideList.remove(taxiRide);
        clear();
        addAll(rideList);
    }

    /**
     * One listener per bound row, carrying that row's ride. It serves both buttons and dispatches
     * on the clicked view's id.
     */
    private class CustomClickListener implements View.OnClickListener {

        private TaxiRide taxiRide;

        public CustomClickListener(TaxiRide taxiRide) {
            this.taxiRide = taxiRide;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.layout.row_my_taxi_history_list:
                    EventBus.getDefault().post(new RowClickEvent(taxiRide.getId(), taxiRide.getStatus()));
                    break;
                case R.id.delete_taxi_btn:
                    onRideDeleteListener.onRideDelete(taxiRide);
                    break;
                case R.id.recreate_taxi_btn:
                    // Overwrites the ride in place with the current UTC time, seconds timestamp
                    // and date, and with the profile's id and phone. RecreateRideEvent carries no
                    // data, so TaxiRideHolder must be set before the event is posted.
                    String time = TimeUtil.localTimeInUtc();
                    taxiRide.setTimeOfRide(time);
                    taxiRide.setTime(TimeUtil.currentTimeSeconds());
                    String data = TimeUtil.getDate();
                    taxiRide.setDateOfRide(data);
                    taxiRide.setOwnerOnRide(ProfileUtil.getProfile().getId());
                    taxiRide.setPhoneNumber(ProfileUtil.getProfile().getPhone());
                    TaxiRideHolder.setTaxiRide(taxiRide);
                    EventBus.getDefault().post(new RecreateRideEvent());
                    break;
            }
        }


    }

    /**
     * Row view references bound by ButterKnife from the row layout. The constructor applies
     * Fonts.setFontRobotoLight to the seven text views once per inflated row.
     */
    protected class ViewHolder {
        @BindView(R.id.ride_action_row)
        LinearLayout action;
        @BindView(R.id.delete_taxi_btn)
        TextView btnDelete;
        @BindView(R.id.recreate_taxi_btn)
        TextView btnRefresh;
        @BindView(R.id.place_from)
        TextView placeFrom;
        @BindView(R.id.place_to)
        TextView placeTo;
        @BindView(R.id.time)
        TextView time;
        @BindView(R.id.date)
        TextView date;
        @BindView(R.id.cost)
        TextView cost;
        @BindView(R.id.car_status)
        TextView carStatus;
        @BindView(R.id.car_name_identifier)
        TextView carNameIdentifier;
        @BindView(R.id.layout_time_taxi)
        LinearLayout layoutTimeTaxi;
        @BindView(R.id.timeLinearLayout)
        LinearLayout timeLinearLayout;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
            Fonts.setFontRobotoLight(carNameIdentifier, getContext());
            Fonts.setFontRobotoLight(carStatus, getContext());
            Fonts.setFontRobotoLight(cost, getContext());
            Fonts.setFontRobotoLight(date, getContext());
            Fonts.setFontRobotoLight(time, getContext());
            Fonts.setFontRobotoLight(placeTo, getContext());
            Fonts.setFontRobotoLight(placeFrom, getContext());

        }
    }

    /**
     * Callback interface that takes the ride to refresh.
     */
    public interface OnRideRefreshListener {

        void onRideRefresh(TaxiRide taxiRide);
    }

    /**
     * Callback for delete taps; it receives the ride shown in the tapped row.
     */
    public interface OnRideDeleteListener {

        void onRideDelete(TaxiRide taxiRide);
    }

}
