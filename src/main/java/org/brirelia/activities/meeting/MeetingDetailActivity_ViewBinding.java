/*
 * Binds the views of a MeetingDetailActivity layout to the activity's fields and wires four click
 * targets to its handler methods, using ButterKnife's Utils lookups. The constructor fills the
 * fields and keeps each clickable view in a field of its own. unbind later nulls every field it
 * set on the activity and removes the listeners from the kept views. The activity and its views
 * are held only between construction and unbind, which can run just once.
 */
package org.brirelia.activities.meeting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.brirelia.R;
import org.brirelia.taxi.view.NestedMapView;

public class MeetingDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as cleared.
   */
  private MeetingDetailActivity target;

  /**
   * The clickable views are kept here only so unbind can detach their listeners.
   */
  private View userAvatarView;

  private View btnConfirmView;

  private View btnCancelView;

  private View getDirectionsContainerView;

  @UiThread
  public MeetingDetailActivity_ViewBinding(MeetingDetailActivity target) {
    // Uses the window's decor view as the root, so every id below must be present in the
    // activity's current content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MeetingDetailActivity_ViewBinding(final MeetingDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequired lookup throws when its id is missing from source, so the layout must
    // contain all of these views. The quoted string names the field in that error.
    target.messageTv = Utils.findRequiredViewAsType(source, R.id.message_tv, "field 'messageTv'", TextView.class);
    target.messageContainer = Utils.findRequiredViewAsType(source, R.id.message_container, "field 'messageContainer'", LinearLayout.class);
    // The avatar is both a field and a click target. It is found once as a plain View, then cast
    // for the field and also kept for the listener.
    view = Utils.findRequiredView(source, R.id.user_avatar, "field 'userAvatar' and method 'onUserAvatarClick'");
    target.userAvatar = Utils.castView(view, R.id.user_avatar, "field 'userAvatar'", ImageView.class);
    userAvatarView = view;
    // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself on the main
    // thread. A rapid repeat tap therefore does not call onUserAvatarClick again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserAvatarClick();
      }
    });
    target.addressTv = Utils.findRequiredViewAsType(source, R.id.address_line, "field 'addressTv'", TextView.class);
    target.userNameTv = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userNameTv'", TextView.class);
    target.companyPositionTv = Utils.findRequiredViewAsType(source, R.id.company_position, "field 'companyPositionTv'", TextView.class);
    // The map is looked up as NestedMapView; a view of another class at map_view fails the cast.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mapView'", NestedMapView.class);
    target.btnContainer = Utils.findRequiredViewAsType(source, R.id.btn_container, "field 'btnContainer'", LinearLayout.class);
    target.confirmedTv = Utils.findRequiredViewAsType(source, R.id.confirmed_tv, "field 'confirmedTv'", TextView.class);
    target.allowGpsLocationCb = Utils.findRequiredViewAsType(source, R.id.allow_gps_location, "field 'allowGpsLocationCb'", CheckBox.class);
    target.myGpsEnableCheckBoxIv = Utils.findRequiredViewAsType(source, R.id.my_gps_enable_check_box, "field 'myGpsEnableCheckBoxIv'", ImageView.class);
    target.myGpsEnableTv = Utils.findRequiredViewAsType(source, R.id.my_gps_enable_tv, "field 'myGpsEnableTv'", TextView.class);
    target.gpsEnableTv = Utils.findRequiredViewAsType(source, R.id.gps_enable_tv, "field 'gpsEnableTv'", TextView.class);
    target.allowGpsLocationTv = Utils.findRequiredViewAsType(source, R.id.allow_gps_location_tv, "field 'allowGpsLocationTv'", TextView.class);
    target.meetingDate = Utils.findRequiredViewAsType(source, R.id.meeting_date, "field 'meetingDate'", TextView.class);
    target.date_layout = Utils.findRequiredViewAsType(source, R.id.date_leyout, "field 'date_layout'", LinearLayout.class);
    // btnConfirm gets the same handling as the avatar: it is both a field and a kept click target.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'confirmClick'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
    btnConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmClick();
      }
    });
    // btn_cancel has no field on the target. It is kept only in btnCancelView so its listener can
    // be cleared later.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'cancelClick'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelClick();
      }
    });
    // get_directions_container, like btn_cancel, only receives a listener and sets no field on the
    // activity.
    view = Utils.findRequiredView(source, R.id.get_directions_container, "method 'onRouteBtnClick'");
    getDirectionsContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRouteBtnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is cleared first. A second call then sees null
    // and throws instead of touching released views.
    MeetingDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields lets the activity drop its view references once it is unbound.
    target.messageTv = null;
    target.messageContainer = null;
    target.userAvatar = null;
    target.addressTv = null;
    target.userNameTv = null;
    target.companyPositionTv = null;
    target.mapView = null;
    target.btnContainer = null;
    target.confirmedTv = null;
    target.allowGpsLocationCb = null;
    target.myGpsEnableCheckBoxIv = null;
    target.myGpsEnableTv = null;
    target.gpsEnableTv = null;
    target.allowGpsLocationTv = null;
    target.meetingDate = null;
    target.date_layout = null;
    target.btnConfirm = null;

    // Clearing the listeners breaks the anonymous listeners' links back to the activity before
    // this binding lets go of the views.
    userAvatarView.setOnClickListener(null);
    userAvatarView = null;
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    getDirectionsContainerView.setOnClickListener(null);
    getDirectionsContainerView = null;
  }
}
