/*
 * Binds BaseTaxiFragment's views and click handlers from a given root view, and undoes that
 * binding in unbind. The constructor looks up each required view by id, stores it in a field of
 * the fragment, and attaches listeners that forward taps to the fragment's handler methods. Views
 * that carry a listener are also kept in this object's own fields, so unbind can remove those
 * listeners later. unbind must follow the constructor and works once; it sets the target to null
 * first, so a second call throws.
 */
package org.brirelia.taxi.fragment.taxi_type_fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.brirelia.R;
import org.brirelia.taxi.view.NestedSwipeToRefreshLayout;

public class BaseTaxiFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. It becomes null once unbind has run, which is how a repeated unbind
   * is detected.
   */
  private BaseTaxiFragment target;

  /**
   * Each View field here holds a view whose listener this binding set, kept only so unbind can
   * clear it.
   */
  private View dateTaxiTextView;

  private View timeTaxiTextView;

  private View listView;

  private View datePickerBtnView;

  private View timePickerBtnView;

  private View firstLocationView;

  private View secondLocationView;

  private View getFirstLocationBtnView;

  private View getSecondLocationBtnView;

  private View ivSwapPlacesView;

  private View callIndividualTaxiBtnView;

  private View callGroupTaxiBtnView;

  /**
   * Must run on the main thread, since it reads views and sets their listeners.
   */
  @UiThread
  public BaseTaxiFragment_ViewBinding(final BaseTaxiFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source, and the quoted text names the
    // field and method in the message, so every id bound here must exist in the layout.
    view = Utils.findRequiredView(source, R.id.date_taxi_text_view, "field 'dateTextView' and method 'btnDatePickerCL'");
    target.dateTextView = Utils.castView(view, R.id.date_taxi_text_view, "field 'dateTextView'", TextView.class);
    dateTaxiTextView = view;
    // DebouncingOnClickListener ignores further taps until the current one has been handled, so
    // rapid repeated taps call the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnDatePickerCL(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.time_taxi_text_view, "field 'timeTextView' and method 'btnTimePickerCL'");
    target.timeTextView = Utils.castView(view, R.id.time_taxi_text_view, "field 'timeTextView'", TextView.class);
    timeTaxiTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnTimePickerCL(p0);
      }
    });
    // Fields bound without a listener are only stored, so unbind just sets them to null.
    target.destinationEditView = Utils.findRequiredViewAsType(source, R.id.destination_text_view, "field 'destinationEditView'", AutoCompleteTextView.class);
    target.fromEditView = Utils.findRequiredViewAsType(source, R.id.from_edit_text_view, "field 'fromEditView'", AutoCompleteTextView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", NestedScrollView.class);
    // The list uses the framework id android.R.id.list. Item clicks pass the adapter view, row
    // view, position and row id straight to groupListItemClick.
    view = Utils.findRequiredView(source, android.R.id.list, "field 'listOfGroupTaxiListView' and method 'groupListItemClick'");
    target.listOfGroupTaxiListView = Utils.castView(view, android.R.id.list, "field 'listOfGroupTaxiListView'", ListView.class);
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.groupListItemClick(p0, p1, p2, p3);
      }
    });
    target.header = Utils.findRequiredViewAsType(source, R.id.group_taxi_header, "field 'header'", LinearLayout.class);
    target.groupCount = Utils.findRequiredViewAsType(source, R.id.group_taxi_count, "field 'groupCount'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.taxi_progress_bar, "field 'progressBar'", ProgressBar.class);
    // The view is cast to NestedSwipeToRefreshLayout, so the layout must declare that type under
    // history_refresh_layout.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.history_refresh_layout, "field 'mSwipeRefreshLayout'", NestedSwipeToRefreshLayout.class);
    target.progressFrom = Utils.findRequiredViewAsType(source, R.id.progress_from, "field 'progressFrom'", ProgressBar.class);
    target.progressTo = Utils.findRequiredViewAsType(source, R.id.progress_to, "field 'progressTo'", ProgressBar.class);
    target.buttonContainer = Utils.findRequiredViewAsType(source, R.id.button_container, "field 'buttonContainer'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // This button and the date text view above both call btnDatePickerCL, so tapping either opens
    // the same date handler.
    view = Utils.findRequiredView(source, R.id.date_picker_btn, "method 'btnDatePickerCL'");
    datePickerBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnDatePickerCL(p0);
      }
    });
    // This button and the time text view both call btnTimePickerCL.
    view = Utils.findRequiredView(source, R.id.time_picker_btn, "method 'btnTimePickerCL'");
    timePickerBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnTimePickerCL(p0);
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
    view = Utils.findRequiredView(source, R.id.get_first_location_btn, "method 'btnShowFirstPopupCL'");
    getFirstLocationBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnShowFirstPopupCL(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.get_second_location_btn, "method 'btnShowSecondPopupCL'");
    getSecondLocationBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnShowSecondPopupCL(p0);
      }
    });
    // The swap icon, like each button below, has its own handler and its own field for unbinding.
    view = Utils.findRequiredView(source, R.id.ivSwapPlaces, "method 'swapPlacesCL'");
    ivSwapPlacesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.swapPlacesCL(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.call_individual_taxi_btn, "method 'btnCallIndividualTaxiCL'");
    callIndividualTaxiBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnCallIndividualTaxiCL(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.call_group_taxi_btn, "method 'btnCallGroupTaxiCL'");
    callGroupTaxiBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnCallGroupTaxiCL(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseTaxiFragment target = this.target;
    // The target field is cleared before anything else, so this check catches a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields drops its references to the views that are being released.
    target.dateTextView = null;
    target.timeTextView = null;
    target.destinationEditView = null;
    target.fromEditView = null;
    target.mScrollView = null;
    target.listOfGroupTaxiListView = null;
    target.header = null;
    target.groupCount = null;
    target.progressBar = null;
    target.mSwipeRefreshLayout = null;
    target.progressFrom = null;
    target.progressTo = null;
    target.buttonContainer = null;
    target.toolbar = null;

    // Each listener captures target, so removing it stops the released views from holding on to
    // the fragment.
    dateTaxiTextView.setOnClickListener(null);
    dateTaxiTextView = null;
    timeTaxiTextView.setOnClickListener(null);
    timeTaxiTextView = null;
    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
    datePickerBtnView.setOnClickListener(null);
    datePickerBtnView = null;
    timePickerBtnView.setOnClickListener(null);
    timePickerBtnView = null;
    firstLocationView.setOnClickListener(null);
    firstLocationView = null;
    secondLocationView.setOnClickListener(null);
    secondLocationView = null;
    getFirstLocationBtnView.setOnClickListener(null);
    getFirstLocationBtnView = null;
    getSecondLocationBtnView.setOnClickListener(null);
    getSecondLocationBtnView = null;
    ivSwapPlacesView.setOnClickListener(null);
    ivSwapPlacesView = null;
    callIndividualTaxiBtnView.setOnClickListener(null);
    callIndividualTaxiBtnView = null;
    callGroupTaxiBtnView.setOnClickListener(null);
    callGroupTaxiBtnView = null;
  }
}
