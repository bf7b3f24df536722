/*
 * Binds the view fields of a GroupTaxiAdapter.ViewHolder to the views with matching ids inside one
 * row, and clears them again. The constructor looks up all seventeen views under source and
 * assigns them to the target. unbind nulls the same seventeen fields and drops the target, so it
 * can succeed only once per binding.
 */
package org.brirelia.taxi.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.brirelia.R;
import org.brirelia.taxi.view.NestedMapView;

public class GroupTaxiAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled. unbind sets this to null, which is how a second unbind is detected.
   */
  private GroupTaxiAdapter.ViewHolder target;

  /**
   * Must run on the UI thread. Each lookup finds the id under source and casts the view to the
   * given class. A missing view or a wrong type stops binding with an IllegalStateException whose
   * message quotes the field description.
   */
  @UiThread
  public GroupTaxiAdapter$ViewHolder_ViewBinding(GroupTaxiAdapter.ViewHolder target, View source) {
    this.target = target;

    target.taxiRideCard = Utils.findRequiredViewAsType(source, R.id.taxiRideCard, "field 'taxiRideCard'", CardView.class);
    target.mapCard = Utils.findRequiredViewAsType(source, R.id.mapCard, "field 'mapCard'", CardView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.placeFrom = Utils.findRequiredViewAsType(source, R.id.place_from, "field 'placeFrom'", TextView.class);
    target.placeTo = Utils.findRequiredViewAsType(source, R.id.place_to, "field 'placeTo'", TextView.class);
    target.cost = Utils.findRequiredViewAsType(source, R.id.cost, "field 'cost'", TextView.class);
    // Ids and field names differ here and in several lines below; for example mapview fills map
    // and companionGroup1 fills firstPassenger. A renamed id must match the @BindView ids in the
    // holder.
    target.map = Utils.findRequiredViewAsType(source, R.id.mapview, "field 'map'", NestedMapView.class);
    target.groupOwner = Utils.findRequiredViewAsType(source, R.id.groupOwner, "field 'groupOwner'", ImageView.class);
    target.btnJoinOrBlaBlaCar = Utils.findRequiredViewAsType(source, R.id.join_group_btn, "field 'btnJoinOrBlaBlaCar'", Button.class);
    target.firstPassenger = Utils.findRequiredViewAsType(source, R.id.companionGroup1, "field 'firstPassenger'", ImageView.class);
    target.secondPassenger = Utils.findRequiredViewAsType(source, R.id.companionGroup2, "field 'secondPassenger'", ImageView.class);
    target.thirdPassenger = Utils.findRequiredViewAsType(source, R.id.companionGroup3, "field 'thirdPassenger'", ImageView.class);
    target.collapseMapBtn = Utils.findRequiredViewAsType(source, R.id.collapse_group_map_btn, "field 'collapseMapBtn'", ImageButton.class);
    target.layoutTimeCallTaxi = Utils.findRequiredViewAsType(source, R.id.layout_time_call_taxi, "field 'layoutTimeCallTaxi'", LinearLayout.class);
    target.rideCostContainer = Utils.findRequiredViewAsType(source, R.id.rideCostContainer, "field 'rideCostContainer'", LinearLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", NestedScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupTaxiAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Afterwards every view field of the holder is null, so any code that still uses the holder
    // would hit a NullPointerException.
    target.taxiRideCard = null;
    target.mapCard = null;
    target.time = null;
    target.date = null;
    target.placeFrom = null;
    target.placeTo = null;
    target.cost = null;
    target.map = null;
    target.groupOwner = null;
    target.btnJoinOrBlaBlaCar = null;
    target.firstPassenger = null;
    target.secondPassenger = null;
    target.thirdPassenger = null;
    target.collapseMapBtn = null;
    target.layoutTimeCallTaxi = null;
    target.rideCostContainer = null;
    target.mScrollView = null;
  }
}
