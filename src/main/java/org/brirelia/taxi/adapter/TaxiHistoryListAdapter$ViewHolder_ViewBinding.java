/*
 * Binds each view field of the ride-history row holder to its child view, found by id in the
 * inflated row, and clears those fields again on unbind. The constructor does every lookup at
 * once. unbind may run only once, because it nulls the stored target and a second call then
 * throws.
 */
package org.brirelia.taxi.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.brirelia.R;

public class TaxiHistoryListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields this binding fills. unbind sets this reference to null, which is how a
   * cleared binding is recognised.
   */
  private TaxiHistoryListAdapter.ViewHolder target;

  @UiThread
  public TaxiHistoryListAdapter$ViewHolder_ViewBinding(TaxiHistoryListAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup requires the id to exist under source and the view to be of the given class.
    // Otherwise ButterKnife throws, and the quoted field name appears in the message so a missing
    // id in the row layout can be traced.
    target.action = Utils.findRequiredViewAsType(source, R.id.ride_action_row, "field 'action'", LinearLayout.class);
    target.btnDelete = Utils.findRequiredViewAsType(source, R.id.delete_taxi_btn, "field 'btnDelete'", TextView.class);
    target.btnRefresh = Utils.findRequiredViewAsType(source, R.id.recreate_taxi_btn, "field 'btnRefresh'", TextView.class);
    target.placeFrom = Utils.findRequiredViewAsType(source, R.id.place_from, "field 'placeFrom'", TextView.class);
    target.placeTo = Utils.findRequiredViewAsType(source, R.id.place_to, "field 'placeTo'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.cost = Utils.findRequiredViewAsType(source, R.id.cost, "field 'cost'", TextView.class);
    target.carStatus = Utils.findRequiredViewAsType(source, R.id.car_status, "field 'carStatus'", TextView.class);
    target.carNameIdentifier = Utils.findRequiredViewAsType(source, R.id.car_name_identifier, "field 'carNameIdentifier'", TextView.class);
    target.layoutTimeTaxi = Utils.findRequiredViewAsType(source, R.id.layout_time_taxi, "field 'layoutTimeTaxi'", LinearLayout.class);
    target.timeLinearLayout = Utils.findRequiredViewAsType(source, R.id.timeLinearLayout, "field 'timeLinearLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaxiHistoryListAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the holder's references to the row views, so the holder no longer
    // keeps them reachable.
    target.action = null;
    target.btnDelete = null;
    target.btnRefresh = null;
    target.placeFrom = null;
    target.placeTo = null;
    target.time = null;
    target.date = null;
    target.cost = null;
    target.carStatus = null;
    target.carNameIdentifier = null;
    target.layoutTimeTaxi = null;
    target.timeLinearLayout = null;
  }
}
