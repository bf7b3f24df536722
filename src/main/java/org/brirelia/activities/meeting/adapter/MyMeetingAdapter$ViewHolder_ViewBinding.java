/*
 * Looks up each view of a meeting-list row by its resource id and stores it in the matching field
 * of a MyMeetingAdapter.ViewHolder, then clears those fields again in unbind. The constructor
 * fills every field at once, so the holder can be used right after it returns. The target
 * reference is the only state: unbind nulls it first, which makes a second unbind fail instead of
 * silently clearing nothing.
 */
package org.brirelia.activities.meeting.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.brirelia.R;

public class MyMeetingAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MyMeetingAdapter.ViewHolder target;

  @UiThread
  public MyMeetingAdapter$ViewHolder_ViewBinding(MyMeetingAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error that quotes the given field description if the id
    // is missing from the row or the view has another type.
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'userAvatar'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    // The field name and the layout id differ here: position is bound to company_position.
    target.position = Utils.findRequiredViewAsType(source, R.id.company_position, "field 'position'", TextView.class);
    target.gpsOn = Utils.findRequiredViewAsType(source, R.id.gps_on_tv, "field 'gpsOn'", TextView.class);
    target.myGpsOnIv = Utils.findRequiredViewAsType(source, R.id.my_gps_on_iv, "field 'myGpsOnIv'", ImageView.class);
    target.myGpsOnTv = Utils.findRequiredViewAsType(source, R.id.my_gps_on, "field 'myGpsOnTv'", TextView.class);
    target.confirmStatus = Utils.findRequiredViewAsType(source, R.id.confirmed_tv, "field 'confirmStatus'", TextView.class);
    target.btnContainer = Utils.findRequiredViewAsType(source, R.id.btn_container, "field 'btnContainer'", LinearLayout.class);
    target.confirmBtn = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'confirmBtn'", Button.class);
    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'cancelBtn'", Button.class);
    target.meetingItem = Utils.findRequiredViewAsType(source, R.id.meeting_item, "field 'meetingItem'", LinearLayout.class);
    target.tableLayout = Utils.findRequiredViewAsType(source, R.id.tableLayout, "field 'tableLayout'", LinearLayout.class);
    target.tableNum = Utils.findRequiredViewAsType(source, R.id.tableNum, "field 'tableNum'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    MyMeetingAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means any later unbind call hits the check above.
    this.target = null;

    // Nulling every field drops the holder's hold on the row views once the binding is cleared.
    target.date = null;
    target.time = null;
    target.userAvatar = null;
    target.name = null;
    target.position = null;
    target.gpsOn = null;
    target.myGpsOnIv = null;
    target.myGpsOnTv = null;
    target.confirmStatus = null;
    target.btnContainer = null;
    target.confirmBtn = null;
    target.cancelBtn = null;
    target.meetingItem = null;
    target.tableLayout = null;
    target.tableNum = null;
  }
}
