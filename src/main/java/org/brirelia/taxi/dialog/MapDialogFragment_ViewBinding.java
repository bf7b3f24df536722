/*
 * Connects a map dialog fragment to the views in its layout and later disconnects it. The
 * constructor looks up each view under the given root by resource id and expected class, then
 * assigns it to the matching fragment field. The fragment can use those fields only after this
 * object is built. unbind nulls the fields again and may run only once per binding.
 */
package org.brirelia.taxi.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;

import org.brirelia.R;

public class MapDialogFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind runs; null afterwards marks this binding as already cleared.
   */
  private MapDialogFragment target;

  /**
   * Each lookup needs a view with that id under source whose class matches, or Butter Knife
   * throws. The quoted field name is only used to build that error message.
   */
  @UiThread
  public MapDialogFragment_ViewBinding(MapDialogFragment target, View source) {
    this.target = target;

    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", AutoCompleteTextView.class);
    target.okButton = Utils.findRequiredViewAsType(source, R.id.okBtn, "field 'okButton'", Button.class);
    target.homeAddressRow = Utils.findRequiredViewAsType(source, R.id.home_address_row, "field 'homeAddressRow'", RelativeLayout.class);
    target.workAddressRow = Utils.findRequiredViewAsType(source, R.id.work_address_row, "field 'workAddressRow'", RelativeLayout.class);
    target.homeTv = Utils.findRequiredViewAsType(source, R.id.home_tv, "field 'homeTv'", TextView.class);
    target.homeAddress = Utils.findRequiredViewAsType(source, R.id.home_address, "field 'homeAddress'", TextView.class);
    target.editHomeAddress = Utils.findRequiredViewAsType(source, R.id.edit_home_address_btn, "field 'editHomeAddress'", ImageView.class);
    target.addressHistoryContainer = Utils.findRequiredViewAsType(source, R.id.address_history_container, "field 'addressHistoryContainer'", LinearLayout.class);
    target.workTv = Utils.findRequiredViewAsType(source, R.id.work_tv, "field 'workTv'", TextView.class);
    target.workAddress = Utils.findRequiredViewAsType(source, R.id.work_address, "field 'workAddress'", TextView.class);
    target.history = Utils.findRequiredViewAsType(source, R.id.history_address_btn, "field 'history'", Button.class);
    target.clearBtn = Utils.findRequiredViewAsType(source, R.id.clear_btn, "field 'clearBtn'", ImageView.class);
    target.editWorkAddress = Utils.findRequiredViewAsType(source, R.id.edit_work_address_btn, "field 'editWorkAddress'", ImageView.class);
    // The view with the mapview id must be a Maps MapView or a subclass of it, or this lookup
    // fails.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapview, "field 'mapView'", MapView.class);
  }

  /**
   * Any override must call this method, because only it clears the fragment fields.
   */
  @Override
  @CallSuper
  public void unbind() {
    MapDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared first, so a second call to unbind hits the guard above and throws
    // instead of silently doing nothing.
    this.target = null;

    // Dropping each view reference lets the views be garbage collected even if the fragment object
    // stays alive.
    target.address = null;
    target.okButton = null;
    target.homeAddressRow = null;
    target.workAddressRow = null;
    target.homeTv = null;
    target.homeAddress = null;
    target.editHomeAddress = null;
    target.addressHistoryContainer = null;
    target.workTv = null;
    target.workAddress = null;
    target.history = null;
    target.clearBtn = null;
    target.editWorkAddress = null;
    target.mapView = null;
  }
}
