/*
 * Wires a theme row's views into its view holder: the constructor looks up each child view of the
 * row by id and stores it in the matching holder field, and unbind() later drops those references
 * and its own link to the holder.
 */
package org.brirelia.activities.event.fragment.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.brirelia.R;

public class SpeakerThemesListAdapter$ThemesViewholder_ViewBinding implements Unbinder {
  private SpeakerThemesListAdapter.ThemesViewholder target;

  @UiThread
  public SpeakerThemesListAdapter$ThemesViewholder_ViewBinding(
      SpeakerThemesListAdapter.ThemesViewholder target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is absent or the view is not
    // of the requested class, so the layout must contain all five ids.
    target.name = Utils.findRequiredViewAsType(source, R.id.theme_name, "field 'name'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.theme_date, "field 'date'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.theme_time, "field 'time'", TextView.class);
    target.gate = Utils.findRequiredViewAsType(source, R.id.theme_gate, "field 'gate'", TextView.class);
    target.favoriteBtn = Utils.findRequiredViewAsType(source, R.id.favorite_button, "field 'favoriteBtn'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpeakerThemesListAdapter.ThemesViewholder target = this.target;
    // A second unbind on the same binding is rejected rather than silently ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.date = null;
    target.time = null;
    target.gate = null;
    target.favoriteBtn = null;
  }
}
