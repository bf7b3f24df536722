/*
 * Connects a group taxi fragment to the views in its layout and routes three button clicks to
 * fragment methods. The constructor assigns typed view fields by resource id. For the three
 * clickable views it also keeps the plain view in a field of this object and attaches a debouncing
 * click listener that forwards to the fragment. unbind, allowed once, nulls the fragment fields
 * and then detaches those listeners through the saved views.
 */
package org.brirelia.taxi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.brirelia.R;
import org.brirelia.taxi.view.NestedMapView;

public class GroupTaxiFragment_ViewBinding implements Unbinder {
  private GroupTaxiFragment target;

  /**
   * These three view fields live here rather than on the fragment, so unbind can still reach them
   * after the fragment fields are nulled.
   */
  private View hideTaxiServicesListBtnView;

  private View rideStatusButtonView;

  private View sendMessageView;

  /**
   * target is final because the anonymous listeners below capture it. Every lookup throws if its
   * view is missing or of the wrong class.
   */
  @UiThread
  public GroupTaxiFragment_ViewBinding(final GroupTaxiFragment target, View source) {
    this.target = target;

    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    target.groupPassengersRecyclerView = Utils.findRequiredViewAsType(source, R.id.group_passengers_listView, "field 'groupPassengersRecyclerView'", RecyclerView.class);
    target.carInfoEditView = Utils.findRequiredViewAsType(source, R.id.car_info_edit_view, "field 'carInfoEditView'", EditText.class);
    target.carIdentifier = Utils.findRequiredViewAsType(source, R.id.car_identifier, "field 'carIdentifier'", TextView.class);
    target.groupOwnerDuty = Utils.findRequiredViewAsType(source, R.id.group_owner_duty, "field 'groupOwnerDuty'", LinearLayout.class);
    target.chatMessageEditText = Utils.findRequiredViewAsType(source, R.id.message_edit_text, "field 'chatMessageEditText'", EditText.class);
    target.chatMessageListView = Utils.findRequiredViewAsType(source, R.id.chat_message_list_view, "field 'chatMessageListView'", ListView.class);
    target.taxiServiceListView = Utils.findRequiredViewAsType(source, R.id.taxi_services_list, "field 'taxiServiceListView'", ListView.class);
    target.citySpinner = Utils.findRequiredViewAsType(source, R.id.taxi_city, "field 'citySpinner'", Spinner.class);
    // The view is fetched untyped first and cast afterwards. The same instance then serves as the
    // typed ImageButton field, the saved view and the listener host.
    View view = Utils.findRequiredView(source, R.id.hide_taxi_services_btn, "field 'hideTaxiServicesListBtn' and method 'hideTaxiServicesListBtnClick'");
    target.hideTaxiServicesListBtn = Utils.castView(view, R.id.hide_taxi_services_btn, "field 'hideTaxiServicesListBtn'", ImageButton.class);
    hideTaxiServicesListBtnView = view;
    // The debouncing listener drops clicks that arrive before it resets, so a quick double tap
    // calls hideTaxiServicesListBtnClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideTaxiServicesListBtnClick(p0);
      }
    });
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapview, "field 'mapView'", NestedMapView.class);
    target.carStatus = Utils.findRequiredViewAsType(source, R.id.car_status, "field 'carStatus'", TextView.class);
    target.taxiServicesPanel = Utils.findRequiredViewAsType(source, R.id.taxi_services_panel, "field 'taxiServicesPanel'", CardView.class);
    // The local view is reused here, which is safe because the previous value was already stored
    // in hideTaxiServicesListBtnView.
    view = Utils.findRequiredView(source, R.id.online_status_taxi_btn, "field 'rideStatusButton' and method 'onClick'");
    target.rideStatusButton = Utils.castView(view, R.id.online_status_taxi_btn, "field 'rideStatusButton'", Button.class);
    rideStatusButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is not forwarded, because onClick takes no argument.
        target.onClick();
      }
    });
    target.from = Utils.findRequiredViewAsType(source, R.id.place_from, "field 'from'", TextView.class);
    target.to = Utils.findRequiredViewAsType(source, R.id.place_to, "field 'to'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.cost = Utils.findRequiredViewAsType(source, R.id.cost, "field 'cost'", TextView.class);
    // This view gets only a method binding and no fragment field, so sendMessageView is the sole
    // reference unbind can use to detach its listener.
    view = Utils.findRequiredView(source, R.id.send_message, "method 'sendMessageBtnClick'");
    sendMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMessageBtnClick(p0);
      }
    });
  }

  /**
   * Must be called at most once, since a second call throws. Overrides must still call it.
   */
  @Override
  @CallSuper
  public void unbind() {
    GroupTaxiFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes any repeat call fail at the guard above, before any field
    // is touched.
    this.target = null;

    target.scrollView = null;
    target.groupPassengersRecyclerView = null;
    target.carInfoEditView = null;
    target.carIdentifier = null;
    target.groupOwnerDuty = null;
    target.chatMessageEditText = null;
    target.chatMessageListView = null;
    target.taxiServiceListView = null;
    target.citySpinner = null;
    target.hideTaxiServicesListBtn = null;
    target.mapView = null;
    target.carStatus = null;
    target.taxiServicesPanel = null;
    target.rideStatusButton = null;
    target.from = null;
    target.to = null;
    target.time = null;
    target.date = null;
    target.cost = null;

    // Each listener captures the fragment, so leaving it attached would keep the fragment
    // reachable from these views. Listeners are detached even though the fragment fields are
    // already null.
    hideTaxiServicesListBtnView.setOnClickListener(null);
    hideTaxiServicesListBtnView = null;
    rideStatusButtonView.setOnClickListener(null);
    rideStatusButtonView = null;
    sendMessageView.setOnClickListener(null);
    sendMessageView = null;
  }
}
