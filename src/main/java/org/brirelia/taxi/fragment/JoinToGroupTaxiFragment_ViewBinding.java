/*
 * Connects the join-to-group-taxi fragment to its inflated layout. The constructor looks up each
 * view by id under source, stores it in the matching field of the fragment, and attaches click
 * listeners that call the fragment's handlers. Its own references to the three clickable views let
 * unbind detach those listeners later. unbind may run only once after construction, and a second
 * call throws.
 */
package org.brirelia.taxi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.brirelia.R;

public class JoinToGroupTaxiFragment_ViewBinding implements Unbinder {
  /**
   * Kept until unbind, which sets it to null; a null here is how a repeated unbind is detected.
   */
  private JoinToGroupTaxiFragment target;

  /**
   * Only unbind uses this reference, to remove the listener; the fragment has no field for this
   * button.
   */
  private View joinToGroupTaxiBtnView;

  private View firstLocationView;

  private View secondLocationView;

  @UiThread
  public JoinToGroupTaxiFragment_ViewBinding(final JoinToGroupTaxiFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing under source or the view has another
    // type, and the quoted field name goes into the message.
    target.addressFrom = Utils.findRequiredViewAsType(source, R.id.address_from_where, "field 'addressFrom'", AutoCompleteTextView.class);
    target.addressTo = Utils.findRequiredViewAsType(source, R.id.address_to_where, "field 'addressTo'", AutoCompleteTextView.class);
    target.comment = Utils.findRequiredViewAsType(source, R.id.comment, "field 'comment'", TextView.class);
    target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phoneNumber'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.rideAddressFrom = Utils.findRequiredViewAsType(source, R.id.place_from, "field 'rideAddressFrom'", TextView.class);
    target.rideAddressTo = Utils.findRequiredViewAsType(source, R.id.place_to, "field 'rideAddressTo'", TextView.class);
    target.cost = Utils.findRequiredViewAsType(source, R.id.cost, "field 'cost'", TextView.class);
    // Looked up as a plain View because only its click is bound; the description string names the
    // handler for the error message.
    view = Utils.findRequiredView(source, R.id.join_to_group_taxi_btn, "method 'joinToGroupTaxiBtnCL'");
    joinToGroupTaxiBtnView = view;
    // The debouncing listener drops a repeat click that arrives before the previous one is
    // handled, so a quick double tap calls joinToGroupTaxiBtnCL once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.joinToGroupTaxiBtnCL(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.first_location, "method 'btnFirstLocationCL'");
    firstLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnFirstLocationCL(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.second_location, "method 'btnSecondLocationCL'");
    secondLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnSecondLocationCL(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    JoinToGroupTaxiFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that the null check above rejects any later call.
    this.target = null;

    target.addressFrom = null;
    target.addressTo = null;
    target.comment = null;
    target.phoneNumber = null;
    target.time = null;
    target.date = null;
    target.rideAddressFrom = null;
    target.rideAddressTo = null;
    target.cost = null;

    // Removing the listeners stops these views from holding the anonymous classes, which in turn
    // reference the fragment.
    joinToGroupTaxiBtnView.setOnClickListener(null);
    joinToGroupTaxiBtnView = null;
    firstLocationView.setOnClickListener(null);
    firstLocationView = null;
    secondLocationView.setOnClickListener(null);
    secondLocationView = null;
  }
}
