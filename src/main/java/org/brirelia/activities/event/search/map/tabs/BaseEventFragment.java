/*
 * Runs an event search screen whose child fragments depend on the app flavor: a map (in most
 * flavors) plus either a tabbed event list or a company event list. Each child is registered as a
 * viewer of one shared EventBuffer. A search starts from a map camera move, a FilterActivity
 * result or a category loader result. Each one builds a QueryEventsCategory and turns it into an
 * EventSearchRequest. That request is posted with Volley when the device is online; otherwise
 * cached events are loaded and filtered on a thread pool. Results are written into the buffer and
 * broadcast to every viewer on the UI thread. initView creates the buffer and viewer list that
 * every later callback relies on, and the lazily opened database helper is released in onDestroy.
 */
package org.brirelia.activities.event.search.map.tabs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.VisibleRegion;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.PermissionRequestFragment;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.FilterActivity;
import org.brirelia.activities.camera.CameraActivity;
import org.brirelia.activities.event.api.Category;
import org.brirelia.activities.event.api.EventSearchRequest;
import org.brirelia.activities.event.api.Geo;
import org.brirelia.activities.event.async.CashedEventsLoadTask;
import org.brirelia.activities.event.async.EventsCategoryLoader;
import org.brirelia.activities.event.async.MyEventLoader;
import org.brirelia.activities.event.async.MyEventsUpdateLoader;
import org.brirelia.activities.event.async.query.EventBuffer;
import org.brirelia.activities.event.async.query.QueryEventsCategory;
import org.brirelia.activities.event.fragment.entity.City;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.MapSearchFragment;
import org.brirelia.activities.event.search.map.ShowLoadingListener;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.activities.event.search.map.runnable.FilterEventsOfflineRunnable;
import org.brirelia.activities.event.search.map.runnable.ParseEventRunnable;
import org.brirelia.core.BaseFragment;
import org.brirelia.core.api.JSONArrayRequest;
import org.brirelia.event.thread_utils.ParseEventResultRunnable;
import org.brirelia.taxi.utility.util.OnlineUtil;
import org.brirelia.transport.SearchCitiesEditView;
import org.brirelia.utils.AppContract;
import org.brirelia.utils.L;
import org.brirelia.utils.OneEventFireListener;
import org.brirelia.web.params.RestUrls;

/**
 * The connection callbacks, permissionDenied, onShowLoading and onLoaderReset all have empty
 * bodies here, so those events have no effect on this screen.
 */
public class BaseEventFragment extends BaseFragment implements
                                                    LoaderManager.LoaderCallbacks<Object>,
                                                    MapSearchFragment.OnCameraChangedListener,
                                                    IEventsObserver,
                                                    PermissionRequestFragment.OnRequestPermissionsListener,
                                                    ParseEventResultRunnable.OnMainEventShowResultListener,
                                                    GoogleApiClient.ConnectionCallbacks,
																										GoogleApiClient.OnConnectionFailedListener,
																										OneEventFireListener,
																										ShowLoadingListener {

	public static final String DEFAULT_TEXT = "ALL CITY";

	/**
	 * Holds milliseconds since the epoch, set once in onViewCreated. It is passed as a search start
	 * date as it stands.
	 */
	private long currentTime;
	public static final String FRAGMENT_TAG = BaseEventFragment.class.getSimpleName();

	/**
	 * Holds the map region from the latest camera change and is reused by every later search.
	 * While it is null no geo bounds are sent, so the search depends on the city or the text query
	 * alone.
	 */
	private VisibleRegion lastVisibleRegion;
	private MapSearchFragment mapFragment;
	/**
	 * Assigned only when the full action bar is built by inflateCityindIcator; the mini action bar
	 * never sets it.
	 */
	private TextView cityIndicator;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Looked up in onViewCreated. updateLastVisibleRegion reads its selected city before it falls
	 * back to the saved preference city.
	 */
	private SearchCitiesEditView mSearchCity;
	/**
	 * These two flags decide whether the map and list menu actions are visible. They start with
	 * the map action shown and the list action hidden, and showEventAsList and showEventAsMap swap
	 * them.
	 */
	private boolean isListShow = false;
	private boolean isMapShow = true;

	/**
	 * Obtained on first use by getHelper and released once in onDestroy; null means no helper is
	 * currently held.
	 */
	private DatabaseHelper mDatabaseHelper;
	/**
	 * The single event store shared by all viewers. Cache loads, offline filtering and response
	 * parsing all write into it before viewers are told to redraw.
	 */
	private EventBuffer eventBuffer;
	/**
	 * Every registered viewer receives each broadcast (show, error, update, search).
	 * addEventViewer keeps entries unique.
	 */
	private List<IEventViewer> eventViewerList;
	/**
	 * Each child fragment below is created at most once per instance because its init method
	 * checks for null before adding it.
	 */
	private BaseTabEventsFragment listFragment;
	private CompanyEventFragment fragment;

	public BaseEventFragment() {
	}

	public static BaseEventFragment newInstance() {
		return new BaseEventFragment();
	}

	/**
	 * Attaches the given arguments before the fragment is returned, so they survive the fragment
	 * being recreated.
	 */
	public static BaseEventFragment newInstance(Bundle args) {
		BaseEventFragment fragment = new BaseEventFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getContentView(){
		return R.layout.activity_event_search_map;
	}

	/**
	 * Stamps currentTime, which later becomes the default search start, and sends one analytics
	 * "open_screen" event through a tracker created on each call.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mSearchCity = (SearchCitiesEditView)view.findViewById(R.id.location);
		currentTime = System.currentTimeMillis();

		String ga_trackingId = getResources().getString(R.string.ga_trackingId);
		Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(ga_trackingId);
		tracker.setScreenName("EventsFragment");
		tracker.send(new HitBuilders.EventBuilder()
										.setCategory("ui_action")
										.setAction("open_screen")
										.setLabel("Events Fragment")
										.build());
	}

	/**
	 * MapsInitializer runs before the map fragment is added. initViewers must precede
	 * loadCashedEvents, because the cache callback writes into the eventBuffer that initViewers
	 * creates.
	 */
	@Override
	protected void initView(Bundle savedInstanceState) {
		MapsInitializer.initialize(getActivity());

		setHasOptionsMenu(true);
		initWidget();

		initViewers();
		loadCashedEvents();
	}

	/**
	 * Flavor example: in the severely-one-event flavor the menu is left untouched. In the
	 * company-events flavor it is cleared and stays empty. Any other flavor gets map_event_menu
	 * with map and list visibility taken from the two flags.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(AppContract.APP_SEVERELY_ONE_EVENT != AppContract.getOneAppFlavorType(getContext()).intValue()){
			menu.clear();
			if(AppContract.APP_WITH_COMPANY_EVENTS != AppContract.getOneAppFlavorType(getActivity()).intValue()) {
				inflater.inflate(R.menu.map_event_menu, menu);
				menu.findItem(R.id.action_map).setVisible(isMapShow);
				menu.findItem(R.id.action_list).setVisible(isListShow);
				menu.findItem(R.id.action_filter).setIcon(R.drawable.ic_action_search_smal_white);
			}
		}
	}

	/**
	 * The QR action opens the scanner directly when camera permission is already granted.
	 * Otherwise it adds a permission fragment, whose grant callback (permissionGranted) opens the
	 * scanner. The method always returns the superclass result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case R.id.action_filter: {
				showFilter();
				break;
			}
			case R.id.action_map: {
				showEventAsMap();
				break;
			}
			case R.id.action_list: {
				showEventAsList();
				break;
			}
			case R.id.action_qr_code: {
				if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					startPermissionFragment(Manifest.permission.CAMERA);
				}else {
					openQrScan();
				}
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * The action bar is restored before the view goes away, so the next screen does not keep the
	 * custom city indicator.
	 */
	@Override
	public void onDestroyView() {
		resetActionBar();
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Releases the helper only if getHelper actually obtained one, which keeps each acquire paired
	 * with one release.
	 */
	@Override
	public void onDestroy() {
		if (mDatabaseHelper != null) {
			OpenHelperManager.releaseHelper();
			mDatabaseHelper = null;
		}
		super.onDestroy();
	}

	/**
	 * The options menu is invalidated for every result, so the map and list actions are redrawn
	 * even for request codes this fragment ignores.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.getActivity().invalidateOptionsMenu();
		// 777 is the request code showFilter uses when it starts FilterActivity.
		if(requestCode == 777){
			switch (resultCode){
				case Activity.RESULT_OK:{
					if(data != null){
						Bundle bundle = data.getExtras();
						// A result is used only when the fragment is still attached and the extras
						// carry SEARCH_QUERY; missing dates default to 0, which initSearchQuery
						// and buildSearchRequest treat as "now" and "no end".
						if(isAvailable() && bundle != null && bundle.containsKey("SEARCH_QUERY")) {
							String query = bundle.getString("SEARCH_QUERY", "");
							long from = bundle.getLong("SEARCH_FROM", 0);
							long to = bundle.getLong("SEARCH_TO",0);
							// The filter returns -1 when no city is chosen.
							long cityIndex = bundle.getLong("SEARCH_CITY_INDEX", 0);
							ArrayList<Category> list = (ArrayList<Category>) bundle.getSerializable("SEARCH_CATEGORY_LIST");
							// Viewers are told to update before the new search is sent, so they
							// can reset before results arrive.
							setCityindicator();
							updateEvents();
							this.initSearchQuery(query, from, to, cityIndex, list);
						}
					}
					break;
				}
				case Activity.RESULT_CANCELED: {
					// Cancelling the filter resets the indicator and searches again from
					// currentTime with no end date, city or categories.
					cityIndicator.setText(getString(R.string.city_indicator_default));
					updateEvents();
					this.initSearchQuery("", currentTime, 0, 0, null);
					break;
				}
			}
		}
	}

	/**
	 * Picks a loader by its class ID. An unknown id returns null, so only these three loaders can
	 * be started from here.
	 */
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		AsyncTaskLoader loader = null;
		switch (id) {
			case MyEventLoader.ID: {
				loader = new MyEventLoader(getActivity());
				break;
			}
			case MyEventsUpdateLoader.ID: {
				loader = new MyEventsUpdateLoader(getActivity(), args);
				break;
			}
			case EventsCategoryLoader.ID: {
				loader = new EventsCategoryLoader(getActivity(), args);
				break;
			}
		}
		return loader;
	}

	/**
	 * Only the category loader's result is acted on: its data is cast to QueryEventsCategory and
	 * searched with the last map region, cancelling pending requests and with filtering off.
	 */
	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		switch (loader.getId()) {
			case EventsCategoryLoader.ID: {
				searchEvents(lastVisibleRegion, (QueryEventsCategory) data, true, false);
				break;
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {

	}

	/**
	 * Chooses the city for a map-driven search. Example: the search view has no city and the
	 * preferences hold id 0 and an empty name, so cityIndex 0 is sent and buildSearchRequest falls
	 * back to the map bounds. With a stored city the indicator is refreshed and that id is used.
	 * If the search view holds a city whose id is 0, no search is sent.
	 */
	@Override
	public void updateLastVisibleRegion() {
		if (this.isAvailable()) {
			if (mSearchCity.getCity() == null) {
				City mCity = new City();
				mCity.setCity(UserPreferences.getCurrentCity());
				mCity.setId(UserPreferences.getCurrentCityId());
				if (mCity.getId() == 0 && TextUtils.isEmpty(mCity.getCity())) {
					this.initSearchQuery(null, currentTime, 0, 0, null);
				} else {
					setCityindicator();
					this.initSearchQuery(null, currentTime, 0, mCity.getId(), null);
				}
			} else {
				if (mSearchCity.getCity() != null && mSearchCity.getCity().getId() != 0) {
					this.initSearchQuery(null, currentTime, 0, mSearchCity.getCity().getId(), null);
				}
			}
		}
	}

	/**
	 * The region is stored before the search runs, so updateLastVisibleRegion's search picks up
	 * the new bounds.
	 */
	@Override
	public void onMapCameraUpdated(VisibleRegion visibleRegion) {
		this.lastVisibleRegion = visibleRegion;
		updateLastVisibleRegion();
	}

	/**
	 * Called back by the permission fragment once the camera is granted, completing the QR flow
	 * started in onOptionsItemSelected.
	 */
	@Override
	public void permissionGranted() {
		openQrScan();
	}

	@Override
	public void permissionDenied() {

	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {

	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}

	/**
	 * Called from worker runnables. It returns early when the fragment is not added, since
	 * getActivity would then have no activity to post to; the buffer is written and broadcast on
	 * the UI thread.
	 */
	@Override
	public void showResult(final List<Event> eventList) {
		if (isAdded()) {
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					eventBuffer.setEvents(eventList);
					showEvents();
				}
			});
		}
	}

	/**
	 * Redraws the current buffer on the UI thread without replacing its contents.
	 */
	@Override
	public void onEventFire() {
		if (isAdded()) {
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showEvents();
				}
			});
		}
	}

	/**
	 * Asks every viewer to run its own search over the current buffer, again switching to the UI
	 * thread first.
	 */
	@Override
	public void onEventSearch() {
		if (isAdded()) {
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					searchEvents();
				}
			});
		}
	}

	@Override
	public void onShowLoading() {

	}

	/**
	 * Runs only while the saved event filter is disabled. It loads cached events into the buffer,
	 * then filters them offline with a query built from the saved search fields.
	 */
	private void loadCashedEvents() {
		if(!UserPreferences.getIsEventFilterEnabled()) {
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new CashedEventsLoadTask(BaseEventFragment.this.getActivity()) {
						@Override
						protected void onResult(List<Event> result) {
							eventBuffer.setEvents(result);
							ExecutorServiceUtil.getCachedThreadPoolService().submit(
									new FilterEventsOfflineRunnable(eventBuffer,
											buildQueryEventsCategory(),
											BaseEventFragment.this,
											UserPreferences.getIsEventFilterEnabled()));
						}
					}.execute();
				}
			});
		}
	}

	/**
	 * A fresh buffer is made on every call, but the viewer list is kept and deduplicated. The map
	 * is set up first; initEventMap returns early for the severely-one-event and company-events
	 * flavors. The company-events, severely-one-event and one-event flavors get the tabbed list;
	 * every other flavor gets the company event list.
	 */
	private void initViewers() {
		eventBuffer = new EventBuffer();
		if(eventViewerList == null){
			eventViewerList = new ArrayList<>();
		}

		initEventMap();
		if(AppContract.getOneAppFlavorType(getActivity()).intValue() == AppContract.APP_WITH_COMPANY_EVENTS
        || AppContract.getOneAppFlavorType(getActivity()).intValue() == AppContract.APP_SEVERELY_ONE_EVENT
				|| AppContract.getOneAppFlavorType(getActivity()).intValue() == AppContract.ONE_EVENT_APP_TYPE){
			initEventList();
		}else {
			initCompanyEventList();
		}
	}

	private void initCompanyEventList() {
		if(fragment == null) {
			fragment = CompanyEventFragment.newInstance();
			this.addFragment(fragment, false, R.id.fragments_conteiner_events);
		}
		addEventViewer(fragment);
	}

	private void initEventList(){
		if(listFragment == null) {
			listFragment = BaseTabEventsFragment.newInstance();
			listFragment.setEventsObserver(this);
			this.addFragment(listFragment, false, R.id.fragments_conteiner_events);
		}
		addEventViewer(listFragment);
	}

	/**
	 * Adds the map child once and subscribes to its camera changes. When the map reports it is
	 * initialized, cached events are loaded on the UI thread and handed to showCashesEvents. The
	 * map is then registered as a viewer.
	 */
	private void initEventMap(){
    if (!this.isAdded() || AppContract.APP_SEVERELY_ONE_EVENT == AppContract.getOneAppFlavorType(getActivity()).intValue() || !this.isAdded() || AppContract.APP_WITH_COMPANY_EVENTS == AppContract.getOneAppFlavorType(getActivity()).intValue()) {
      return;
    }
    if(mapFragment == null) {
      mapFragment = MapSearchFragment.newInstance();
      this.addFragment(mapFragment, false, R.id.fragments_conteiner_events);
      mapFragment.setOnCameraChanged(this);

      if (this.isAdded()) {
        mapFragment.setOnMapInitializedListener(new MapSearchFragment.OnMapInitializedListener() {
          @Override
          public void OnMapInitialized() {
            BaseEventFragment.this.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                new CashedEventsLoadTask(BaseEventFragment.this.getActivity()) {
                  @Override
                  protected void onResult(List<Event> result) {
                    showCashesEvents(result);
                  }
                }.execute();
              }
            });
          }
        });
      }
    }
    addEventViewer(mapFragment);
	}

	/**
	 * Repeats the flavor guard from initEventMap because this runs later, from a map callback. A
	 * null or empty result is still stored but not broadcast. An IllegalStateException from
	 * setupMap is logged rather than thrown.
	 */
	private void showCashesEvents(final List<Event> result) {
		if (this.isAdded() && AppContract.APP_SEVERELY_ONE_EVENT != AppContract.getOneAppFlavorType(getActivity()).intValue() && this.isAdded() && AppContract.APP_WITH_COMPANY_EVENTS != AppContract.getOneAppFlavorType(getActivity()).intValue()) {
			hideProgressDialog();
			eventBuffer.setEvents(result);
			if (result != null && result.size() > 0) {
				showEvents();
			}
			try {
				mapFragment.setupMap();
			}catch (IllegalStateException exception){
				Log.e(BaseEventFragment.class.getSimpleName(), exception.toString());
			}
		}
	}

	/**
	 * Identity via contains stops repeated init calls from registering the same fragment twice,
	 * which would otherwise double every broadcast.
	 */
	private void addEventViewer(IEventViewer eventsViewer) {
		if(!eventViewerList.contains(eventsViewer)){
			eventViewerList.add(eventsViewer);
		}
	}

	/**
	 * The permission name goes in under the "PERMISSION NAME" key, and this fragment is set as the
	 * target with request code 11 so the child can report back.
	 */
	private void startPermissionFragment(String permissionName){
		PermissionRequestFragment permissionRequestFragment = new PermissionRequestFragment();
		Bundle bundle = new Bundle();
		bundle.putString("PERMISSION NAME", permissionName);
		permissionRequestFragment.setArguments(bundle);
		permissionRequestFragment.setTargetFragment(this, 11);
		this.addFragment(permissionRequestFragment, false, R.id.fragments_conteiner_events);
	}

	/**
	 * The full bar with the city indicator is used only for flavors that are neither
	 * severely-one-event nor company-events; both of those get the mini bar with the app name as
	 * title.
	 */
	private void initWidget() {
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			if (AppContract.APP_SEVERELY_ONE_EVENT != AppContract.getOneAppFlavorType(getActivity()).intValue()) {
				if (AppContract.APP_WITH_COMPANY_EVENTS != AppContract.getOneAppFlavorType(getActivity()).intValue()) {
					showActionBarFull(actionBar);
				} else {
					showActionBarMini(actionBar);
				}
			} else {
				showActionBarMini(actionBar);
			}
		}
	}

	private void showActionBarFull(ActionBar actionBar) {
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(inflateCityindIcator());
	}

	private void showActionBarMini(ActionBar actionBar){
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.app_name).toUpperCase());
	}

	/**
	 * Reverses showActionBarFull: title, logo and home come back and the custom indicator view is
	 * switched off.
	 */
	private void resetActionBar() {
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowCustomEnabled(false);
		}
	}

	/**
	 * Inflated with a null parent. Tapping the indicator opens the filter, and setCityindicator
	 * runs only after cityIndicator has been assigned.
	 */
	private View inflateCityindIcator() {
		View customActionBar = getActivity().getLayoutInflater().inflate(R.layout.actionbar_event_city_indicator,null, false);
		cityIndicator = (TextView) customActionBar.findViewById(R.id.city_indicator);
		cityIndicator.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				showFilter();
			}
		});
		setCityindicator();
		return customActionBar;
	}

	/**
	 * Example: on the first call the label is empty, so the default string is shown. A later call
	 * with a saved search city shows that city; if no search city is saved, the current city from
	 * preferences is shown instead.
	 */
	private void setCityindicator(){
		if(cityIndicator.getText().length() == 0) {
			cityIndicator.setText(getString(R.string.city_indicator_default));
		}else if(UserPreferences.getSearchFieldCity() != null){
				cityIndicator.setText(UserPreferences.getSearchFieldCity());
		}else if(UserPreferences.getCurrentCity() != null){
				cityIndicator.setText(UserPreferences.getCurrentCity());
		}
	}

	/**
	 * commitAllowingStateLoss lets the show and hide transactions commit even after the activity
	 * has saved its state, at the cost of the change possibly not being restored.
	 */
	private void showFragment(Fragment fragment){
		if(fragment != null){
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.show(fragment);
			transaction.commitAllowingStateLoss();
		}
	}

	private void hideFragment(Fragment fragment){
		if(fragment != null){
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.hide(fragment);
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * True only while the fragment is attached to an activity and not detached, the state needed
	 * before touching its views.
	 */
	private boolean isAvailable(){
		return this.isAdded() && !this.isDetached();
	}

	/**
	 * Each broadcast helper walks the viewer list in registration order and skips null entries.
	 */
	private void showEvents() {
		for(IEventViewer viewer : eventViewerList){
			if(viewer != null){
				viewer.showEvents(eventBuffer);
			}
		}
	}

	private void errorLoadingEvents() {
		for(IEventViewer viewer : eventViewerList){
			if(viewer != null){
				viewer.errorLoading();
			}
		}
	}

	private void updateEvents() {
		for(IEventViewer viewer : eventViewerList){
			if(viewer != null){
				viewer.updateEvents();
			}
		}
	}

	private void searchEvents(){
		for(IEventViewer viewer : eventViewerList){
			if(viewer != null){
				viewer.searchEvents(eventBuffer);
			}
		}
	}

	/**
	 * The map's location is saved before the map is hidden. The flags then flip so that only the
	 * map action is offered, and invalidating the menu re-runs onCreateOptionsMenu.
	 */
	private void showEventAsList() {
		this.updateLastVisibleRegion();
    mapFragment.saveMapLocation();
		showFragment(listFragment);
		hideFragment(mapFragment);
		isListShow = false;
		isMapShow = true;
		this.getActivity().invalidateOptionsMenu();
	}

	private void showEventAsMap() {
		this.updateLastVisibleRegion();
		showFragment(mapFragment);
		hideFragment(listFragment);
		isListShow = true;
		isMapShow = false;
		this.getActivity().invalidateOptionsMenu();
	}

	private void openQrScan() {
		Intent screenIntent = new Intent(getActivity(), CameraActivity.class);
		startActivity(screenIntent);
	}

	/**
	 * Uses request code 777, which onActivityResult matches when the filter returns.
	 */
	private void showFilter() {
		Intent intent = new Intent(this.getActivity(), FilterActivity.class);
		this.startActivityForResult(intent, 777);
	}

	/**
	 * Builds the offline query purely from saved preferences. A start of 0 becomes now, and the
	 * end is kept as stored (0 means no end). No city index is set, unlike initSearchQuery.
	 */
	private QueryEventsCategory buildQueryEventsCategory(){
		long to  = UserPreferences.getSearchFieldEndDate();
		long from = UserPreferences.getSearchFieldStartDate();
		QueryEventsCategory queryEventsCategory = new QueryEventsCategory();
		queryEventsCategory.setCategoryList(getCategories());
		queryEventsCategory.setFromDate(from == 0 ? System.currentTimeMillis() : from);
		queryEventsCategory.setToDate(to);
		queryEventsCategory.setQuery(UserPreferences.getSearchFieldEventName());
		queryEventsCategory.setCity(UserPreferences.getSearchFieldCity());
		return queryEventsCategory;
	}

	/**
	 * Example with the filter enabled: from = currentTime and a stored start of 0 keeps
	 * currentTime, while a stored end above 0 replaces to. A null or empty category list becomes
	 * the checked categories from the database.
	 */
	private void initSearchQuery(String query, long from, long to, long cityIndex, List<Category> categoryList) {
		if(UserPreferences.getIsEventFilterEnabled()) {
			if(categoryList == null || categoryList.size() == 0){
				categoryList = getCategories();
			}

			// Saved filter values override the passed ones when set
			String eventName = UserPreferences.getSearchFieldEventName();
			long endDate = UserPreferences.getSearchFieldEndDate();
			long startDate = UserPreferences.getSearchFieldStartDate();
			if (eventName != null) {
				query = eventName;
			}
			if (startDate > 0) {
				from = startDate;
			}
			if (endDate > 0) {
				to = endDate;
			}
		}

		QueryEventsCategory queryEventsCategory = new QueryEventsCategory();
		queryEventsCategory.setCategoryList(categoryList);
		queryEventsCategory.setFromDate(from == 0 ? System.currentTimeMillis() : from);
		queryEventsCategory.setToDate(to);
		queryEventsCategory.setCityIndex(cityIndex);
		queryEventsCategory.setQuery(query);

		Bundle bundle = new Bundle();
		bundle.putSerializable("EVENTS_CATEGORY_QUERY_TAG", queryEventsCategory);

		searchEvents(lastVisibleRegion, queryEventsCategory, true, UserPreferences.getIsEventFilterEnabled());
	}

	/**
	 * Queries categories whose "checked" column is true. On an SQLException an empty list is
	 * returned instead of null.
	 */
	private List<Category> getCategories(){
		List<Category> list = null;
		try{
				list = getHelper().getDao(Category.class).queryBuilder().where().eq("checked",true).query();
		} catch (SQLException e) {
			list = new ArrayList<>();
		}
		return list;
	}

	/**
	 * All requests share one tag, so with clearPrev a new search cancels any pending one before it
	 * is queued. Offline, cached events are loaded and filtered locally with the same query and
	 * filter flag.
	 */
	private void searchEvents(VisibleRegion visibleRegion, final QueryEventsCategory data, boolean clearPrev, final boolean isFilter) {
  	this.lastVisibleRegion = visibleRegion;
		EventSearchRequest searchQuery = buildSearchRequest(lastVisibleRegion, data);
		if (OnlineUtil.isOnline(getActivity())) {
			try {
				JSONArrayRequest jsonArrayRequest = getJSONArrayRequest(searchQuery, isFilter, data);
				if (clearPrev) {
					requestQueue.cancelAll(jsonArrayRequest.getTag());
				}
				requestQueue.add(jsonArrayRequest);
			}catch (InternalError error){
				Log.e(BaseEventFragment.class.getSimpleName(), error.toString());
			}
		} else {
			this.getActivity().runOnUiThread(new Runnable() {
				@Override public void run() {
					new CashedEventsLoadTask(BaseEventFragment.this.getActivity()) {
						@Override
						protected void onResult(List<Event> result) {
							eventBuffer.setEvents(result);
							ExecutorServiceUtil.getCachedThreadPoolService().submit(
                  new FilterEventsOfflineRunnable(eventBuffer,
                                                  data,
                                                  BaseEventFragment.this,
                                                  isFilter));
						}
					}.execute();
				}
			});
		}
	}


	/**
	 * Sends at most 100 results. The end date is sent only when it is above zero. Any city index
	 * above zero selects by city; map bounds are used only for an index of zero or less with no
	 * text query.
	 */
	private EventSearchRequest buildSearchRequest(VisibleRegion visibleRegion, QueryEventsCategory categoryWrapper) {
		int DEF_LIMIT  = 100;
		long NO_CITY = 0;
		EventSearchRequest eventSearchRequest = new EventSearchRequest();
		eventSearchRequest.setCategory(categoryWrapper.getCategoryList());
		eventSearchRequest.setDateFrom(categoryWrapper.getFromDate());
		if(categoryWrapper.getToDate() > 0){
			String toString = EventSearchRequest.dateFormat.format(new Date(categoryWrapper.getToDate()));
			eventSearchRequest.setDateTo(toString);
		}

		if(categoryWrapper.getCityIndex() > NO_CITY){
			eventSearchRequest.setCity(categoryWrapper.getCityIndex());
		}else{
			if (visibleRegion != null && categoryWrapper.getQuery() == null) {
				eventSearchRequest.setGeo(getGeo(visibleRegion));
			}
		}

		eventSearchRequest.setQuery(categoryWrapper.getQuery());
		eventSearchRequest.setLimit(DEF_LIMIT);
		L.e(eventSearchRequest.toString());
		return eventSearchRequest;
	}

	/**
	 * The northeast corner fills the first latitude and longitude pair and the southwest corner
	 * fills the second.
	 */
	private Geo getGeo(VisibleRegion visibleRegion){
		Geo geo = new Geo();
		geo.setLatitude(visibleRegion.latLngBounds.northeast.latitude);
		geo.setLongitude(visibleRegion.latLngBounds.northeast.longitude);
		geo.setLatitude2(visibleRegion.latLngBounds.southwest.latitude);
		geo.setLongitude2(visibleRegion.latLngBounds.southwest.longitude);
		return geo;
	}

	/**
	 * Sent as POST to the all-events endpoint. The fixed tag is what searchEvents cancels by.
	 */
	private JSONArrayRequest getJSONArrayRequest(EventSearchRequest eventSearchRequest, final boolean filtered, final QueryEventsCategory filter) throws InternalError {
		return new JSONArrayRequest(
			RestUrls.EVENT_ALL,
				eventSearchRequest,
				getResponseListener(filtered),
				getResponseErrorListener(filtered, filter)){
			@Override public Object getTag() {
				return "EventsFragment.LoadEvents";
			}

			@Override
			public int getMethod() {
				return Request.Method.POST;
			}
		};
	}

	/**
	 * Parsing runs on the cached thread pool, not the Volley callback thread. This fragment is
	 * passed as both listener arguments, and nothing is submitted once it is no longer added.
	 */
	private Response.Listener<JSONArray> getResponseListener(final boolean isFilter){
		return new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(final JSONArray response) {
				if(isAdded())
				ExecutorServiceUtil.getCachedThreadPoolService().submit(
					new ParseEventRunnable(BaseEventFragment.this.getActivity(),
																 response,
																 eventBuffer,
																 BaseEventFragment.this,
																 BaseEventFragment.this,
																 isFilter));
			}
		};
	}

	/**
	 * With the filter on and the fragment added, a failed request falls back to cached events
	 * filtered offline. Viewers are told about the error whether or not that fallback runs.
	 */
	private Response.ErrorListener getResponseErrorListener(final boolean isFilter, final QueryEventsCategory filter){
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				if(isFilter && isAdded()) {
					BaseEventFragment.this.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new CashedEventsLoadTask(BaseEventFragment.this.getActivity()) {
								@Override
								protected void onResult(List<Event> result) {
									eventBuffer.setEvents(result);
									ExecutorServiceUtil.getCachedThreadPoolService().submit(
										new FilterEventsOfflineRunnable(eventBuffer,
																										filter,
																										BaseEventFragment.this,
																										isFilter));
								}
							}.execute();
						}
					});
				}
				errorLoadingEvents();
			}
		};
}

	/**
	 * Opens the database helper on first use and keeps it until onDestroy releases it.
	 */
	protected DatabaseHelper getHelper() {
		if(mDatabaseHelper == null){
			mDatabaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
		}
		return mDatabaseHelper;
	}


}
