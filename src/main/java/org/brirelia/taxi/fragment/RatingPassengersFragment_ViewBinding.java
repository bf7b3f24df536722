/*
 * Binds only the hide-services button of the rating fragment, sending its debounced clicks to
 * hideTaxiServicesListBtnClick. unbind detaches that listener and throws if it has already run.
 */
package org.brirelia.taxi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.brirelia.R;

public class RatingPassengersFragment_ViewBinding implements Unbinder {
  private RatingPassengersFragment target;

  /**
   * Kept only so unbind can remove this view's listener.
   */
  private View hideTaxiServicesBtnView;

  @UiThread
  public RatingPassengersFragment_ViewBinding(final RatingPassengersFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.hide_taxi_services_btn, "method 'hideTaxiServicesListBtnClick'");
    hideTaxiServicesBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideTaxiServicesListBtnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RatingPassengersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the check above rejects a second call.
    this.target = null;

    hideTaxiServicesBtnView.setOnClickListener(null);
    hideTaxiServicesBtnView = null;

  }
}
