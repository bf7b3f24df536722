/*
 * Connects the order-taxi fragment to its inflated layout. The constructor assigns fifteen view
 * fields on the fragment and registers click handlers for four views. The call-or-calculate button
 * is both a field and a click source, so one lookup serves both. The three store buttons share a
 * single handler that receives the clicked view. unbind nulls every assigned field, detaches the
 * four listeners, and throws if it is called a second time.
 */
package org.brirelia.taxi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.brirelia.R;

public class OrderTaxiFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here means the bindings were already cleared.
   */
  private OrderTaxiFragment target;

  /**
   * Kept only for unbind, which uses this and the three store-button references below to remove
   * their listeners.
   */
  private View callOrCalculateBtnView;

  private View uberGooglePlayView;

  private View gettGooglePlayView;

  private View lyftGooglePlayView;

  @UiThread
  public OrderTaxiFragment_ViewBinding(final OrderTaxiFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws at once if the id is absent under source or the view has the wrong class,
    // so a layout missing any of these views fails during binding and not later.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.collapseMapBtn = Utils.findRequiredViewAsType(source, R.id.collapse_map_btn, "field 'collapseMapBtn'", ImageButton.class);
    target.mapCardView = Utils.findRequiredViewAsType(source, R.id.mapCard, "field 'mapCardView'", CardView.class);
    target.addressFrom = Utils.findRequiredViewAsType(source, R.id.address_from, "field 'addressFrom'", AutoCompleteTextView.class);
    target.addressTo = Utils.findRequiredViewAsType(source, R.id.address_to, "field 'addressTo'", AutoCompleteTextView.class);
    target.comment = Utils.findRequiredViewAsType(source, R.id.taxi_ride_comment, "field 'comment'", EditText.class);
    target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.passenger_phone_number, "field 'phoneNumber'", TextView.class);
    target.rideCost = Utils.findRequiredViewAsType(source, R.id.ride_cost, "field 'rideCost'", TextView.class);
    target.kmAndTimeTextView = Utils.findRequiredViewAsType(source, R.id.km_of_ride_text_view, "field 'kmAndTimeTextView'", TextView.class);
    target.taxiServiceListView = Utils.findRequiredViewAsType(source, R.id.taxi_services_list_view, "field 'taxiServiceListView'", ListView.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group_taxi, "field 'radioGroup'", RadioGroup.class);
    // One lookup serves both the field and the click handler, so the error text names both.
    view = Utils.findRequiredView(source, R.id.callOrCalculate_btn, "field 'createOrCalculateBtn' and method 'createOrCalculateClick'");
    // castView checks that the view found above is a Button before it is stored on the fragment.
    target.createOrCalculateBtn = Utils.castView(view, R.id.callOrCalculate_btn, "field 'createOrCalculateBtn'", Button.class);
    callOrCalculateBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The handler takes no arguments, so the clicked view is not passed on.
        target.createOrCalculateClick();
      }
    });
    target.citySpinner = Utils.findRequiredViewAsType(source, R.id.taxi_city, "field 'citySpinner'", Spinner.class);
    target.passengerSpinner = Utils.findRequiredViewAsType(source, R.id.passengers_count, "field 'passengerSpinner'", Spinner.class);
    target.uberSignIn = Utils.findRequiredViewAsType(source, R.id.uber_signIn_service_btn, "field 'uberSignIn'", Button.class);
    view = Utils.findRequiredView(source, R.id.uber_google_play, "method 'googlePlayClick'");
    uberGooglePlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three store buttons call googlePlayClick and pass the clicked view, which is the
        // only way the handler can tell which of the three was pressed.
        target.googlePlayClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.gett_google_play, "method 'googlePlayClick'");
    gettGooglePlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.googlePlayClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lyft_google_play, "method 'googlePlayClick'");
    lyftGooglePlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.googlePlayClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderTaxiFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the null check above rejects any later call.
    this.target = null;

    target.scrollView = null;
    target.collapseMapBtn = null;
    target.mapCardView = null;
    target.addressFrom = null;
    target.addressTo = null;
    target.comment = null;
    target.phoneNumber = null;
    target.rideCost = null;
    target.kmAndTimeTextView = null;
    target.taxiServiceListView = null;
    target.radioGroup = null;
    target.createOrCalculateBtn = null;
    target.citySpinner = null;
    target.passengerSpinner = null;
    target.uberSignIn = null;

    // Detaching the listeners breaks the reference from each view to the fragment through the
    // anonymous classes.
    callOrCalculateBtnView.setOnClickListener(null);
    callOrCalculateBtnView = null;
    uberGooglePlayView.setOnClickListener(null);
    uberGooglePlayView = null;
    gettGooglePlayView.setOnClickListener(null);
    gettGooglePlayView = null;
    lyftGooglePlayView.setOnClickListener(null);
    lyftGooglePlayView = null;
  }
}
