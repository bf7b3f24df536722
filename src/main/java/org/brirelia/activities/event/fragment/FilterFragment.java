/*
 * Edits and applies the event search filter: a free-text event name, a city, a date range and
 * category checkboxes. initView wires the screen in order: it loads categories from the database
 * into a list whose header and footer hold the search fields and buttons, binds to the location
 * service on later calls, and refills the fields from saved preferences. Applying stores the dates
 * and city on the application, then saves or clears the preferences depending on whether any
 * criterion is set, and hands the criteria back to the activity as intent extras before finishing
 * it. The location button asks the bound LocationService for a position, and the answer comes back
 * through EventBus as a city name or an error, handled while the fragment is started.
 */
package org.brirelia.activities.event.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.api.Category;
import org.brirelia.activities.event.fragment.adapter.CategoriesAdapter;
import org.brirelia.activities.event.fragment.entity.City;
import org.brirelia.core.BaseDBFragment;
import org.brirelia.event.user_location.event_bus_pojo.CityNameEvent;
import org.brirelia.event.user_location.event_bus_pojo.ErrorEnableLocationEvent;
import org.brirelia.model.LocationService;
import org.brirelia.transport.SearchCitiesEditView;
import org.brirelia.utils.DateFormatUtil;
import org.brirelia.utils.L;
import org.brirelia.utils.SystemUtils;

public class FilterFragment extends BaseDBFragment implements View.OnClickListener {
    public static String TAG = FilterFragment.class.getName();

    /**
     * SimpleDateFormat keeps internal state; this shared instance is only used from UI callbacks
     * on the main thread.
     */
    public static final SimpleDateFormat dateFormat = DateFormatUtil.getDdMmYyyy();

    /**
     * True while a binding to LocationService is held; it takes bindService's return value and is
     * cleared in onStop after unbinding.
     */
    private boolean mBound = false;
    private SearchCitiesEditView searchCity;
    private EditText searchEvent;
    private List<Category> categories;
    private CategoriesAdapter adapter;
    /**
     * Makes the first bindToService call, from initView, skip binding; binding then happens on
     * later calls, such as a location-button press with no service.
     */
    private boolean mIsFirstCome = true;
    private ProgressBar mProgressBar;
    /**
     * Selected dates in milliseconds; 0 means unset, which the clear buttons restore and
     * isEmptyFilter reads as no date.
     */
    private long fromDate;
    private long toDate;
    /**
     * Set in onServiceConnected and nulled in onStop; startLocationService binds first whenever it
     * is null.
     */
    private LocationService mService;
    /**
     * A single instance, so the same object is registered in onStart and unregistered in onStop.
     */
    private final EventBusEventListener mEventBusEventListener = new EventBusEventListener();

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    public static FilterFragment newInstance(Bundle bundle) {
        FilterFragment filterFragment = new FilterFragment();
        filterFragment.setArguments(bundle);
        return filterFragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.events_filter_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // initCategories must run before initSearchFields, because the header it inflates creates
        // searchCity, which initSearchFields writes to.
        setHasOptionsMenu(true);
        initActionBar();
        initCategories();
        bindToService();
        initSearchFields();
    }

    private void initSearchFields() {
        if (getView() != null) {
            String eventName = UserPreferences.getSearchFieldEventName();
            if (eventName != null) {
                setText(R.id.search_field, eventName);
                getView().findViewById(R.id.clear_event_name_button).setVisibility(View.VISIBLE);
            }

            String eventSearchCity = UserPreferences.getSearchFieldCity();
            String eventCurrentCity = UserPreferences.getCurrentCity();
            // A saved search city wins over the saved current city; when both are null, the city
            // field and its clear button are left untouched.
            City city = new City();
            if (eventSearchCity != null) {
                city.setCity(eventSearchCity);
                searchCity.setCity(city);
                getView().findViewById(R.id.clear_city_button).setVisibility(View.VISIBLE);
            } else if (eventCurrentCity != null) {
                city.setCity(eventCurrentCity);
                searchCity.setCity(city);
                getView().findViewById(R.id.clear_city_button).setVisibility(View.VISIBLE);
            }

            long startDate = UserPreferences.getSearchFieldStartDate();
            // Values of 0 or less count as unset, so the label keeps its default text and fromDate
            // stays 0.
            if (startDate > 0) {
                fromDate = startDate;
                setText(R.id.from, dateFormat.format(new Date(startDate)));
                getView().findViewById(R.id.clear_from_button).setVisibility(View.VISIBLE);
            }

            long endDate = UserPreferences.getSearchFieldEndDate();
            if (endDate > 0) {
                toDate = endDate;
                setText(R.id.to, dateFormat.format(new Date(endDate)));
                getView().findViewById(R.id.clear_to_button).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so location results that arrive while stopped do not
        // reach the listener.
        EventBus.getDefault().register(mEventBusEventListener);
    }

    @Override
    public void onStop() {
        // The service is released on every stop; because mService becomes null, the next location
        // press rebinds.
        if (mBound) {
            getActivity().unbindService(mConnection);
            mBound = false;
            mService = null;
        }
        EventBus.getDefault().unregister(mEventBusEventListener);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu so only the filter menu's items remain.
        menu.clear();
        inflater.inflate(R.menu.filter_events, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Activity activity;
        switch (item.getItemId()) {
            case android.R.id.home:
                SystemUtils.hideKeyboard(searchCity);
                getActivity().onBackPressed();
                // Returns at once; the other cases fall through to the superclass result.
                return true;
            case R.id.action_accept:
                applyFilter();
                break;
            case R.id.close_all_filters:
                // Wipes the saved filter and category checks, then finishes with RESULT_CANCELED,
                // so the caller gets no search extras.
                clearFilter();
                activity = getActivity();
                activity.setResult(Activity.RESULT_CANCELED);
                SystemUtils.hideKeyboard(searchCity);
                activity.finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchButton:
                applyFilter();
                break;
            case R.id.to:
                Log.v(",", "");
                // The picker opens on the chosen date, or on the current time when toDate is still
                // 0.
                openDateDialog(toDate == 0 ? System.currentTimeMillis() : toDate, new DatePickerFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(long date) {
                        toDate = date;
                        setText(R.id.to, dateFormat.format(new Date(toDate)));
                        getView().findViewById(R.id.clear_to_button).setVisibility(View.VISIBLE);
                    }
                });
                break;
            case R.id.clear_to_button:
                clearTo();
                break;
            case R.id.from:
                Log.v(",", "");
                // Same pattern as the to-date picker, starting from fromDate or from now.
                openDateDialog(fromDate == 0 ? System.currentTimeMillis() : fromDate, new DatePickerFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(long date) {
                        fromDate = date;
                        setText(R.id.from, dateFormat.format(new Date(fromDate)));
                        getView().findViewById(R.id.clear_from_button).setVisibility(View.VISIBLE);
                    }
                });
                break;
            case R.id.clear_from_button:
                clearFrom();
                break;
            case R.id.clear_city_button:
                clearCity();
                break;
            case R.id.clear_event_name_button:
                clearEventName();
                break;
            case R.id.locationBtn:
                startLocationService();
                break;
        }

    }

    /**
     * The date resets to 0 even when the view is gone; only the label and clear-button update need
     * the view.
     */
    private void clearFrom() {
        fromDate = 0;
        if (getView() != null) {
            getView().findViewById(R.id.clear_from_button).setVisibility(View.GONE);
            setText(R.id.from, getString(R.string.from));
        }
    }

    private void clearTo() {
        toDate = 0;
        if (getView() != null) {
            getView().findViewById(R.id.clear_to_button).setVisibility(View.GONE);
            setText(R.id.to, getString(R.string.to));
        }
    }

    /**
     * Only the text is cleared; the saved preference stays until applyFilter or clearFilter runs.
     */
    private void clearEventName() {
        if (getView() != null) {
            getView().findViewById(R.id.clear_event_name_button).setVisibility(View.GONE);
            setText(R.id.search_field, "");
        }
    }

    private void clearCity() {
        if (getView() != null) {
            getView().findViewById(R.id.clear_city_button).setVisibility(View.GONE);
            searchCity.setText("");
        }
    }

    /**
     * Looks up the support action bar on either activity type; with neither type, or no bar,
     * nothing is changed.
     */
    private void initActionBar() {
        ActionBar supportActionBar = null;
        if (getActivity() instanceof AppCompatActivity) {
            supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        } else if (getActivity() instanceof ActionBarActivity) {
            supportActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        }

        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(true);
            supportActionBar.setTitle(getString(R.string.search_event));
        }
    }

    /**
     * Its callbacks run on the main thread; onServiceConnected gets the service instance through
     * its local binder.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to LocationService, cast the IBinder and get the service instance
            LocationService.LocationBinder binder = (LocationService.LocationBinder) service;
            mService = binder.getService();

            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    /**
     * The first call only flips mIsFirstCome. Later calls show the progress bar and bind with
     * BIND_AUTO_CREATE, which creates the service if needed. mBound becomes true once the bind
     * request is accepted, before onServiceConnected fills mService.
     */
    private void bindToService() {
        if (!mIsFirstCome) {
            setProgressVisibility(View.VISIBLE);
            Intent intent = new Intent(getActivity(), LocationService.class);
            mBound = getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } else {
            mIsFirstCome = false;
        }
    }

    /**
     * Every stored category is loaded once, and the same objects back the adapter, the click
     * handler and uncheckedCategories. On SQLException the error is only logged, and the list gets
     * no header, footer or adapter.
     */
    private void initCategories() {
        try {
            categories = getHelper().getDao(Category.class).queryForAll();
            ListView listView = (ListView) getView().findViewById(R.id.listView);
            listView.addHeaderView(inflateHeaderView());
            listView.addFooterView(inflateFooterView());
            adapter = new CategoriesAdapter(getActivity(), categories);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                    // position is shifted by one because of the header view
                    boolean isChecked = categories.get(position - 1).isChecked();
                    categories.get(position - 1).setChecked(!isChecked);
                    // Redraws the checkbox, then saves the new state straight away, so checks
                    // persist even if the filter is never applied.
                    adapter.notifyDataSetChanged();
                    updateCategory(categories.get(position - 1));
                }
            });

        } catch (SQLException e) {
            L.e("Error SQL: " + e.toString());
        }
    }

    private View inflateHeaderView() {
        View inflatedView = getActivity().getLayoutInflater().inflate(R.layout.event_filter_header, null, false);
        initSearchCityView(inflatedView);
        initSearchEventView(inflatedView);

        // This listener sits on a view found in the activity, not in the header; a click pops the
        // activity's fragment back stack.
        getActivity().findViewById(R.id.filter_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // The date and clear buttons all route to this fragment's onClick, which dispatches on the
        // view id.
        inflatedView.findViewById(R.id.from).setOnClickListener(this);
        inflatedView.findViewById(R.id.to).setOnClickListener(this);

        inflatedView.findViewById(R.id.clear_from_button).setOnClickListener(this);
        inflatedView.findViewById(R.id.clear_to_button).setOnClickListener(this);
        inflatedView.findViewById(R.id.clear_event_name_button).setOnClickListener(this);
        inflatedView.findViewById(R.id.clear_city_button).setOnClickListener(this);
        return inflatedView;
    }

    private View inflateFooterView() {
        View inflatedView = getActivity().getLayoutInflater().inflate(R.layout.event_filter_footer, null, false);
        inflatedView.findViewById(R.id.searchButton).setOnClickListener(this);
        return inflatedView;
    }

    /**
     * With a service, it asks for a location and shows progress until a CityNameEvent or
     * ErrorEnableLocationEvent hides it. Without one, it only binds. For example, after initView
     * has used up the first skipped bind, the first press binds and a second press, once
     * connected, requests the location.
     */
    private void startLocationService() {
        if (mService != null) {
            setProgressVisibility(View.VISIBLE);
            mService.requestLocation();
        } else {
            bindToService();
        }
    }

    /**
     * The progress bar lives in this header, so setProgressVisibility does nothing until this has
     * run.
     */
    private void initSearchCityView(View view) {
        searchCity = (SearchCitiesEditView) view.findViewById(R.id.location_search_view);
        searchCity.setListItemResId(R.layout.simple_dropdown_item_1line_dark);
        FilterTextWatcher cityFilterTextWatcher = new FilterTextWatcher(view, R.id.clear_city_button);
        searchCity.addTextChangedListener(cityFilterTextWatcher);
        mProgressBar = (ProgressBar) view.findViewById(R.id.taxi_progress_bar);
        view.findViewById(R.id.locationBtn).setOnClickListener(this);
    }

    private void setProgressVisibility(int visibility) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(visibility);
        }
    }

    private void initSearchEventView(View view) {
        searchEvent = (EditText) view.findViewById(R.id.search_field);
        searchEvent.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // The Done key only hides the keyboard; returning true consumes it, so the keyboard never
        // applies the filter.
        searchEvent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    View view = getView();
                    if (null != view) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });

        FilterTextWatcher eventFilterTextWatcher = new FilterTextWatcher(view, R.id.clear_event_name_button);
        searchEvent.addTextChangedListener(eventFilterTextWatcher);
    }

    /**
     * Writes one category row, and failures are only logged; it is called on the UI thread for
     * taps and on a worker thread from uncheckedCategories.
     */
    private void updateCategory(Category category) {
        try {
            getHelper().getDao(Category.class).update(category);
        } catch (SQLException e) {
            L.e(e.toString());
        }
    }

    /**
     * Defaults to an empty list when there is no adapter, so isEmptyFilter can always call size().
     */
    private void applyFilter() {
        ArrayList<Category> categoryList = new ArrayList<Category>();
        if (adapter != null) {
            categoryList = adapter.getCheckedCategories();
        }

        String query = searchEvent.getText().toString();
        City city = searchCity.getCity();

        ((BaseApplication) getActivity().getApplication()).setEventsFilterStore(new EventsFilter(fromDate, toDate, city));

        // Stays -1 when no city object is set, which isEmptyFilter reads as no city.
        long cityId = -1;
        if (city != null) {
            cityId = city.getId();
        }

        // Example: query "", both dates 0, cityId -1 and no checked category gives an empty
        // filter, so the filter flag is turned off and clearFilter wipes the preferences; the
        // result is still sent below.
        if (!isEmptyFilter(query, fromDate, toDate, cityId, categoryList)) {
            UserPreferences.setIsEventFilterEnabled(true);
            setValuesInPreferences(query, fromDate, toDate, city, cityId);
        } else {
            UserPreferences.setIsEventFilterEnabled(false);
            clearFilter();
        }

        // Always finishes the activity with RESULT_OK, whether or not the filter is empty.
        setResultToActivity(query, fromDate, toDate, cityId, categoryList);
    }

    /**
     * Each criterion is saved when set and cleared otherwise, except the city id. A non-empty city
     * name with cityId 0 or less leaves any stored id as it is, while an empty name clears both
     * the name and the id.
     */
    private void setValuesInPreferences(String query, long fromDate, long toDate, City city, long cityId) {
        if (!TextUtils.isEmpty(query)) {
            UserPreferences.setSearchFieldEventName(query);
        } else {
            UserPreferences.clearFilterEventName();
        }

        if (city != null && !TextUtils.isEmpty(city.getCity())) {
            UserPreferences.setSearchFieldCity(city.getCity());
        } else {
            UserPreferences.clearFilterEventCity();
            UserPreferences.clearFilterEventCityId();
        }

        if (cityId > 0) {
            UserPreferences.setSearchFieldCityId(cityId);
        }

        if (fromDate > 0) {
            UserPreferences.setSearchFieldStartDate(fromDate);
            // Uses getView() directly, so this must run while the fragment's view exists.
            getView().findViewById(R.id.clear_from_button).setVisibility(View.VISIBLE);
        } else {
            UserPreferences.clearFilterEventStartDate();
        }

        if (toDate > 0) {
            UserPreferences.setSearchFieldEndDate(toDate);
            getView().findViewById(R.id.clear_to_button).setVisibility(View.VISIBLE);
        } else {
            UserPreferences.clearFilterEventEndDate();
        }
    }

    /**
     * Empty only when every criterion is unset. Example: query "", dates 0 and cityId -1 with one
     * checked category gives false.
     */
    private boolean isEmptyFilter(String query, long fromDate, long toDate, long cityId, ArrayList<Category> categoryList) {
        return (TextUtils.isEmpty(query) && fromDate <= 0 && toDate <= 0 && cityId <= 0 && categoryList.size() == 0);
    }

    /**
     * The keys must match what the calling activity reads. The category list goes through the
     * Serializable putExtra overload, so its elements must be serializable.
     */
    private void setResultToActivity(String query, long fromDate, long toDate, long cityId, ArrayList<Category> categoryList) {
        Intent intent = new Intent();
        intent.putExtra("SEARCH_QUERY", query);
        intent.putExtra("SEARCH_FROM", fromDate);
        intent.putExtra("SEARCH_TO", toDate);
        intent.putExtra("SEARCH_CITY_INDEX", cityId);
        intent.putExtra("SEARCH_CATEGORY_LIST", categoryList);

        Activity activity = getActivity();
        activity.setResult(Activity.RESULT_OK, intent);
        SystemUtils.hideKeyboard(searchCity);
        activity.finish();
    }

    /**
     * The start date travels in the arguments under "date"; the listener is set on the instance
     * itself.
     */
    private void openDateDialog(long date, DatePickerFragment.OnDateSetListener dateSetListener) {
        DatePickerFragment newFragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putLong("date", date);
        newFragment.setArguments(args);
        newFragment.setDateSetListener(dateSetListener);
        newFragment.show(getActivity().getSupportFragmentManager(), DatePickerFragment.class.getName());
    }

    /**
     * Offers to open the system location settings; if that screen fails to start, the error is
     * logged and the dialog still closes through finally.
     */
    private void initDialog() {
        final Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("GPS");
        builder.setMessage(context.getResources().getString(R.string.gps_network_not_enabled));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Open the location source settings
                    Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(i);
                } catch (Exception e) {
                    Log.e("GPS_ENABLED_CHANGE", e.toString());
                } finally {
                    dialog.dismiss();
                }
            }
        });

        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Resets every stored filter value, including the saved current city that initSearchFields
     * falls back to, then unchecks the categories in the background.
     */
    public void clearFilter() {
        UserPreferences.setIsEventFilterEnabled(false);
        UserPreferences.clearFilterEventCity();
        UserPreferences.clearFilterEventCityId();
        UserPreferences.clearFilterEventName();
        UserPreferences.clearFilterEventEndDate();
        UserPreferences.clearFilterEventStartDate();
        UserPreferences.clearCurrentCity();
        uncheckedCategories();
    }

    /**
     * Database writes run on a new thread, and the adapter refresh is posted back to the UI thread
     * only if the fragment is still attached. It returns early when categories is null, as when
     * initCategories failed.
     */
    private void uncheckedCategories() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (categories == null) {
                    return;
                }
                for (Category category : categories) {
                    category.setChecked(false);
                    updateCategory(category);
                }
                Activity activity = getActivity();
                if (isAdded() && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Shows the clear button with the given id while the field has text and hides it when the
     * field is empty; view is the header that holds the button.
     */
    protected class FilterTextWatcher implements TextWatcher {
        View view;
        int viewId;

        public FilterTextWatcher(View view, int viewId) {
            this.view = view;
            this.viewId = viewId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                view.findViewById(viewId).setVisibility(View.GONE);
            } else {
                view.findViewById(viewId).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Snapshot stored on the application by applyFilter: the dates (0 when unset) and the chosen
     * city, which may be null; the query and categories only travel in the result intent.
     */
    public static class EventsFilter {

        private long fromDate;
        private long toDate;
        private City city;

        EventsFilter(long fromDate, long toDate, City city) {
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.city = city;
        }

        public long getFromDate() {
            return fromDate;
        }

        public void setFromDate(long fromDate) {
            this.fromDate = fromDate;
        }

        public long getToDate() {
            return toDate;
        }

        public void setToDate(long toDate) {
            this.toDate = toDate;
        }

        public City getCity() {
            return city;
        }

        public void setCity(City city) {
            this.city = city;
        }
    }

    // Public: EventBus calls these methods by reflection from its own package.
    public class EventBusEventListener {
        /**
         * The field is filled and loadCities is called only when the name is non-empty and the
         * header exists; the progress bar is hidden either way.
         */
        public void onEventMainThread(CityNameEvent event) {
            String city = event.getCityName();
            if (!TextUtils.isEmpty(city) && searchCity != null) {
                searchCity.setText(event.getCityName());
                searchCity.loadCities(event.getCityName());
            }
            setProgressVisibility(View.GONE);
        }

        /**
         * Hides the progress bar and asks the user, through initDialog, to turn on location.
         */
        public void onEventMainThread(ErrorEnableLocationEvent event) {
            setProgressVisibility(View.GONE);
            initDialog();
        }
    }
}
