/*
 * Binds views from the activity's layout into the activity's fields and routes clicks on seven
 * buttons to its handler methods, then undoes both in unbind. The constructor looks up each view
 * by id, stores it on the target, and attaches a click listener that calls the matching activity
 * method. The seven clickable views are also kept here so unbind can detach their listeners.
 * unbind may run only once per binding.
 */
package org.brirelia.event.user_location;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.brirelia.R;
import org.brirelia.transport.SearchCitiesEditView;

public class EventUserLocationActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; set to null by unbind, which also marks the binding as cleared.
   */
  private EventUserLocationActivity target;

  /**
   * Held only so unbind can remove each listener; views bound purely as fields need no such
   * reference.
   */
  private View myGeolocationBtnView;
  private View friendBtnView;
  private View settingsBtnView;
  private View allUserBtnView;
  private View fromMyCountryBtnView;
  private View fromMyCityBtnView;
  private View okBtnView;

  @UiThread
  public EventUserLocationActivity_ViewBinding(EventUserLocationActivity target) {
    // Uses the window's decor view as the root, so each id is searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EventUserLocationActivity_ViewBinding(final EventUserLocationActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the description string only names the field and
    // method in that error message.
    view = Utils.findRequiredView(source, R.id.my_geolocation_btn, "field 'myGeolocationBtn' and method 'onGeolocationBtnClick'");
    // castView throws if the view found is not a LinearLayout, so a layout change of type fails
    // here rather than later.
    target.myGeolocationBtn = Utils.castView(view, R.id.my_geolocation_btn, "field 'myGeolocationBtn'", LinearLayout.class);
    myGeolocationBtnView = view;
    // The debouncing listener drops a further click that arrives before its pending re-enable runs
    // on the main thread, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGeolocationBtnClick();
      }
    });
    target.checkBoxIv = Utils.findRequiredViewAsType(source, R.id.check_box_image_view, "field 'checkBoxIv'", ImageView.class);
    target.myGeolocationTv = Utils.findRequiredViewAsType(source, R.id.my_geolocation_text_view, "field 'myGeolocationTv'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.searchCitiesEditView = Utils.findRequiredViewAsType(source, R.id.search_edit_area, "field 'searchCitiesEditView'", SearchCitiesEditView.class);
    target.searchContainer = Utils.findRequiredViewAsType(source, R.id.search_container, "field 'searchContainer'", LinearLayout.class);
    target.dialogTitle = Utils.findRequiredViewAsType(source, R.id.dialog_title, "field 'dialogTitle'", TextView.class);
    target.periodRadioGroup = Utils.findRequiredViewAsType(source, R.id.period_radio_group, "field 'periodRadioGroup'", RadioGroup.class);
    target.settingsDialog = Utils.findRequiredViewAsType(source, R.id.settings_dialog, "field 'settingsDialog'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.friends_btn, "field 'friendBtn' and method 'friendsBtn'");
    target.friendBtn = Utils.castView(view, R.id.friends_btn, "field 'friendBtn'", TextView.class);
    friendBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.friendsBtn();
      }
    });
    // Bound to a method only: the activity gets no field for this view, so this class keeps the
    // only reference.
    view = Utils.findRequiredView(source, R.id.settings_btn, "method 'settingsBtn'");
    settingsBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settingsBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.all_user_btn, "method 'allUserBtn'");
    allUserBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.allUserBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.from_my_country_btn, "method 'fromMyCountryBtn'");
    fromMyCountryBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fromMyCountryBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.from_my_city_btn, "method 'fromMyCityBtn'");
    fromMyCityBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The only handler here that receives the clicked view.
        target.fromMyCityBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'okBtn'");
    okBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.okBtn();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EventUserLocationActivity target = this.target;
    // A second call fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding no longer refers to the activity.
    this.target = null;

    target.myGeolocationBtn = null;
    target.checkBoxIv = null;
    target.myGeolocationTv = null;
    target.progressBar = null;
    target.searchCitiesEditView = null;
    target.searchContainer = null;
    target.dialogTitle = null;
    target.periodRadioGroup = null;
    target.settingsDialog = null;
    target.friendBtn = null;

    // Each listener captures the target, so it is removed to stop the view from keeping the
    // activity reachable.
    myGeolocationBtnView.setOnClickListener(null);
    myGeolocationBtnView = null;
    friendBtnView.setOnClickListener(null);
    friendBtnView = null;
    settingsBtnView.setOnClickListener(null);
    settingsBtnView = null;
    allUserBtnView.setOnClickListener(null);
    allUserBtnView = null;
    fromMyCountryBtnView.setOnClickListener(null);
    fromMyCountryBtnView = null;
    fromMyCityBtnView.setOnClickListener(null);
    fromMyCityBtnView = null;
    okBtnView.setOnClickListener(null);
    okBtnView = null;
  }
}
