/*
 * Lists taxi services for one ride and turns button taps into calls, store links, online orders or
 * cancellations. getView reuses a holder from the row tag and points the holder's shared click
 * listener at the current service. It loads the logo and fills name, minimum and per-km cost, plus
 * a calculated ride price when one exists. After setIsRideCreated(true), the order button shows a
 * cancel label, and only a tap by the ride's owner posts cancel events. Ordering and cancelling
 * are not performed here; both post events on the default EventBus.
 */
package org.brirelia.taxi.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.dialog.CallTaxiDialog;
import org.brirelia.taxi.entity.Coordinates;
import org.brirelia.taxi.entity.PriceOfRide;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.entity.TaxiService;
import org.brirelia.taxi.pojo.CancelRideEvent;
import org.brirelia.taxi.pojo.OrderTaxiOnlineEvent;
import org.brirelia.taxi.pojo.TaxiRideStatus;
import org.brirelia.taxi.utility.CalculateRideHolder;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.utility.util.OnlineUtil;

public class TaxiServicesListAdapter extends ArrayAdapter<TaxiService> {

    /**
     * Calculated prices keyed by service id. It is null until setCalculateRideHolder is called,
     * and while null no ride price is shown.
     */
    private CalculateRideHolder mRideHolder;
    /**
     * The ride being ordered. The setters below write straight into it, so it must be non-null for
     * them and for the created-ride branch.
     */
    private TaxiRide mTaxiRide;
    private FragmentManager mFragmentManager;
    private Resources mResources;
    private ProgressDialog mProgress;
    /**
     * When true, rows render and act as cancel controls instead of order buttons. Changing it
     * through setIsRideCreated does not redraw the list by itself.
     */
    private boolean mIsRideCreate = false;

    public TaxiServicesListAdapter(Context context, FragmentManager fragmentManager, TaxiRide taxiRide) {
        super(context, R.layout.row_taxi_service_list, new ArrayList<TaxiService>());
        this.mFragmentManager = fragmentManager;
        this.mTaxiRide = taxiRide;
        // Runs before anything else reads the ride, so the passenger-count default is already in
        // place.
        setDefaultPassengerCount();
        mResources = getContext().getResources();
        initProgress(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TaxiService taxiService = getItem(position);

        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_taxi_service_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // Retargets the holder's single listener to this position's service, so a recycled row
        // acts on what it shows.
        holder.mOnClick.setTaxiService(taxiService);

        // Service id 1 uses a bundled drawable. Every other service loads its cover URL with
        // Picasso.
        if (taxiService.getId() == 1) {

            holder.taxiLogo.setImageDrawable(mResources.getDrawable(R.drawable.optimal_logo));
        } else {

            Picasso.with(getContext())
                    .load(Uri.parse(taxiService.getCover()))
                    .into(holder.taxiLogo);
        }

        if (mIsRideCreate) {
            // getOwnerOnRide is compared with equals, so the ride needs an owner set. A matching
            // owner gets the cancel background, anyone else gets grey, and both see the cancel
            // label.
            if (mTaxiRide.getOwnerOnRide().equals(UserPreferences.getUserId())) {
                holder.orderOnlineBtn.setBackgroundDrawable(mResources.getDrawable(R.drawable.bg_cancel_taxi_btn));
            } else {
                holder.orderOnlineBtn.setBackgroundColor(mResources.getColor(R.color.gray));
            }
            holder.orderOnlineBtn.setText(mResources.getString(R.string.cancel));
        }

        // String.valueOf renders a null name as the text "null" instead of failing.
        holder.serviceName.setText(String.valueOf(taxiService.getTaxiServiceName()));
        holder.serviceMinCost.setText(String.valueOf(taxiService.getMinCost()));
        holder.serviceKmCost.setText(String.valueOf(taxiService.getCostKmInTown()));
        initTaxiRidePrice(taxiService, holder);

        return convertView;
    }

    private void openUrl(TaxiService taxiService) {

        // Opens the service's Android URL with whichever app handles ACTION_VIEW for it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(taxiService.getAndroidUrl()));
        getContext().startActivity(browserIntent);
    }

    private void initCallDialog(TaxiService taxiService) {
        DialogFragment callDialog = new CallTaxiDialog();
        Bundle arg = new Bundle();
        // The phone numbers are wrapped in an ArrayList because Bundle stores string lists only as
        // ArrayList. They are passed with the service's city.
        arg.putStringArrayList("TAXI NUMBER KEY", new ArrayList<>(Arrays.asList(taxiService.getTaxiServicePhoneNumber())));
        arg.putString("MA CITY KEY", taxiService.getCity());
        callDialog.setArguments(arg);
        callDialog.show(mFragmentManager, CallTaxiDialog.FRAGMENT_TAG);
    }

    private void initTaxiRidePrice(TaxiService taxiService, ViewHolder holder) {
        PriceOfRide priceOfRide;
        // The price shows only when the holder has an entry for this service and that entry's
        // getPrices is null. For example, an entry with price 85 and prices null displays 85. A
        // missing holder, a missing entry or non-null prices hides the field.
        if (mRideHolder != null) {
            priceOfRide = mRideHolder.getPriceOfRide(taxiService.getId());
            if (priceOfRide != null && priceOfRide.getPrices() == null) {
                holder.serviceRideCost.setText(String.valueOf(priceOfRide.getPrice()));
                holder.serviceRideCost.setVisibility(View.VISIBLE);
            } else {
                holder.serviceRideCost.setVisibility(View.GONE);
            }
        } else {
            holder.serviceRideCost.setVisibility(View.GONE);
        }
    }

    private void setDefaultPassengerCount() {
        // When getIsGroupRide returns 1, the passenger count is set to 3. Otherwise it is left as
        // it was, and a null ride is skipped.
        if (mTaxiRide != null && mTaxiRide.getIsGroupRide() == 1) {
            mTaxiRide.setPassengerCount(3);
        }
    }


    private void makeOrder(TaxiService taxiService) {
        OrderTaxiOnlineEvent event = new OrderTaxiOnlineEvent();
        event.setTaxiService(taxiService);
        EventBus.getDefault().post(event);
    }

    /**
     * Posts two events in order: the cancel request, with the id as a decimal string, and then a
     * status object with status 0.
     */
    private void cancelRide(long rideId) {
        CancelRideEvent event = new CancelRideEvent();
        event.setRideId(String.valueOf(rideId));
        EventBus.getDefault().post(event);

        TaxiRideStatus rideStatus = new TaxiRideStatus();
        rideStatus.setStatus((short) 0);
        EventBus.getDefault().post(rideStatus);
    }

    public void setTaxiRideCost(String cost) {
        mTaxiRide.setCost(cost);
    }

    /**
     * Stores the new prices and redraws the rows so each ride-cost field is recomputed by
     * initTaxiRidePrice.
     */
    public void setCalculateRideHolder(CalculateRideHolder calculateRideHolder) {
        mRideHolder = calculateRideHolder;
        notifyDataSetChanged();
    }

    public void setCoordinates(Coordinates coordinates) {
        mTaxiRide.setCoordinates(coordinates);
    }

    public void setPhoneNumber(String phone) {
        mTaxiRide.setPhoneNumber(phone);
    }

    protected class ViewHolder {

        @BindView(R.id.service_google_play)
        ImageView googlePlay;
        @BindView(R.id.taxi_service_logo)
        ImageView taxiLogo;
        @BindView(R.id.call_service_btn)
        Button callBtn;
        @BindView(R.id.order_online_service)
        Button orderOnlineBtn;
        @BindView(R.id.taxi_service_name)
        TextView serviceName;
        @BindView(R.id.taxi_service_min_cost)
        TextView serviceMinCost;
        @BindView(R.id.taxi_service_km_cost)
        TextView serviceKmCost;
        @BindView(R.id.taxi_service_ride_cost)
        TextView serviceRideCost;
        @BindView(R.id.min)
        TextView min;
        @BindView(R.id.uah_town)
        TextView uah_town;
        @BindView(R.id.uah_km)
        TextView uah_km;

        /**
         * One listener per holder, retargeted in getView. All three buttons share it and branch on
         * the view id.
         */
        public OnClick mOnClick;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
            mOnClick = new OnClick();
            orderOnlineBtn.setOnClickListener(mOnClick);
            googlePlay.setOnClickListener(mOnClick);
            callBtn.setOnClickListener(mOnClick);

            Fonts.setFontRobotoLight(min, getContext());
            Fonts.setFontRobotoLight(uah_town, getContext());
            Fonts.setFontRobotoLight(uah_km, getContext());

            Fonts.setFontRobotoThin(serviceName, getContext());
        }

        private class OnClick implements View.OnClickListener {

            private TaxiService mTaxiService;

            public void setTaxiService(TaxiService taxiService) {
                this.mTaxiService = taxiService;
            }

            @Override
            public void onClick(View view) {
                switch (view.getId()) {

                    case R.id.service_google_play:
                        openUrl(mTaxiService);
                        break;
                    case R.id.call_service_btn:
                        initCallDialog(mTaxiService);
                        break;
                    case R.id.order_online_service:
                        // Nothing happens while offline. In created mode, a tap by anyone but the
                        // owner is ignored.
                        if (OnlineUtil.isOnline(getContext())) {
                            if (mIsRideCreate) {
                                if (mTaxiRide.getOwnerOnRide().equals(UserPreferences.getUserId())) {
                                    cancelRide(mTaxiRide.getId());
                                }
                            } else {
                                makeOrder(mTaxiService);
                            }
                        }
                        break;
                }
            }
        }
    }

    public void setIsRideCreated(boolean isRideCreate) {
        mIsRideCreate = isRideCreate;
    }

    /**
     * Prepares an indeterminate spinner dialog whose message is the order_taxi string.
     */
    private void initProgress(Context context) {
        mProgress = new ProgressDialog(context);
        mProgress.setMessage(getContext().getResources().getString(R.string.order_taxi));
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setIndeterminate(true);
    }
}
