/*
 * Binds each view field of the taxi-service row holder to its child view by id, and clears those
 * fields on unbind. All lookups happen in the constructor. unbind is single-use: it nulls the
 * target, and a repeated call throws.
 */
package org.brirelia.taxi.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.brirelia.R;

public class TaxiServicesListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. A null value here means the bindings have already been cleared.
   */
  private TaxiServicesListAdapter.ViewHolder target;

  @UiThread
  public TaxiServicesListAdapter$ViewHolder_ViewBinding(TaxiServicesListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an exception naming the quoted field if the id is absent from source
    // or the view is not of the given class.
    target.googlePlay = Utils.findRequiredViewAsType(source, R.id.service_google_play, "field 'googlePlay'", ImageView.class);
    target.taxiLogo = Utils.findRequiredViewAsType(source, R.id.taxi_service_logo, "field 'taxiLogo'", ImageView.class);
    target.callBtn = Utils.findRequiredViewAsType(source, R.id.call_service_btn, "field 'callBtn'", Button.class);
    target.orderOnlineBtn = Utils.findRequiredViewAsType(source, R.id.order_online_service, "field 'orderOnlineBtn'", Button.class);
    target.serviceName = Utils.findRequiredViewAsType(source, R.id.taxi_service_name, "field 'serviceName'", TextView.class);
    target.serviceMinCost = Utils.findRequiredViewAsType(source, R.id.taxi_service_min_cost, "field 'serviceMinCost'", TextView.class);
    target.serviceKmCost = Utils.findRequiredViewAsType(source, R.id.taxi_service_km_cost, "field 'serviceKmCost'", TextView.class);
    target.serviceRideCost = Utils.findRequiredViewAsType(source, R.id.taxi_service_ride_cost, "field 'serviceRideCost'", TextView.class);
    target.min = Utils.findRequiredViewAsType(source, R.id.min, "field 'min'", TextView.class);
    target.uah_town = Utils.findRequiredViewAsType(source, R.id.uah_town, "field 'uah_town'", TextView.class);
    target.uah_km = Utils.findRequiredViewAsType(source, R.id.uah_km, "field 'uah_km'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaxiServicesListAdapter.ViewHolder target = this.target;
    // Guards against a second unbind, which would otherwise pass unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is nulled so the holder stops referencing the row's views.
    target.googlePlay = null;
    target.taxiLogo = null;
    target.callBtn = null;
    target.orderOnlineBtn = null;
    target.serviceName = null;
    target.serviceMinCost = null;
    target.serviceKmCost = null;
    target.serviceRideCost = null;
    target.min = null;
    target.uah_town = null;
    target.uah_km = null;
  }
}
