/*
 * Shows the locations of the currently open event, taken from EventProxyUtil's proxy. On creation
 * it reads the locations stored in the local database for that event. It picks a first fragment
 * from how many it finds: a list for more than one, a plan for exactly one, and nothing for none.
 * It also requests the locations from the server; a non-empty reply is handed to
 * SaveLocationsRunnable on a cached thread pool, and the fragment already on screen is not
 * touched. Tapping a list item pushes a plan fragment onto the back stack, and the home button
 * pops that stack or finishes the activity.
 */
package org.brirelia.activities.event;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.api.LocationsArraysRequest;
import org.brirelia.activities.event.fragment.EventLocationListFragment;
import org.brirelia.activities.event.fragment.EventLocationPlanFragment;
import org.brirelia.activities.event.fragment.adapter.EventLocationAdapter;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.entity.EventLocation;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.activities.event.utils.SaveLocationsRunnable;
import org.brirelia.event.EventProxy;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.EventProxyUtil;
import org.brirelia.utils.L;

public class EventLocationActivity extends AppCompatActivity implements EventLocationAdapter.OnItemClick {

    public static final String TAG = EventLocationActivity.class.getSimpleName();

    /**
     * Filled only by downloadFromDb. It stays null when there is no open event or the first query
     * fails, which leaves the container empty.
     */
    private List<EventLocation> mLocationList;
    /**
     * A null event skips the database read, the network request and, through the empty list, the
     * fragment.
     */
    private Event mEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        initToolbar();
        getLocationData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // There is a break rather than a return, so super.onOptionsItemSelected still runs
                // after the back handling.
                backStack();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void backStack() {
        // Entries only come from itemClick, since the first fragment is added without the back
        // stack. With just that fragment showing, the home button finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount()> 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    private void getLocationData() {
        getEvent();
        // The database read comes before the request, so the first fragment is chosen from stored
        // data only. The server reply arrives later and does not change it.
        downloadFromDb();
        loadLocations();
        // After recreation the fragment manager restores the container's fragment itself, so this
        // check keeps a second one from being stacked on top.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            inflateFragment();
        }
    }

    private void getEvent() {
        final EventProxy eventProxy = EventProxyUtil.getEventProxy();
        mEvent = eventProxy.getOpenEvent();
    }

    private void loadLocations() {
        if (mEvent != null) {
            LocationsArraysRequest locationsRequest = new LocationsArraysRequest(mEvent.getEventId(),
                    getLocationsSuccessListener(mEvent), getErrorListener());
            RequestQueueUtil.addRequest(this, locationsRequest);
        }
    }

    private void downloadFromDb() {
        if (mEvent != null) {
            DatabaseHelper helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
            try {
                mLocationList = helper.getDao(EventLocation.class).queryForAll();
                // Keeps only rows whose "event_id" column equals the open event's id, so locations
                // of other events are left out.
                mLocationList = helper.getDao(EventLocation.class).queryBuilder()
                        .where().eq("event_id", mEvent.getEventId())
                        .query();
            } catch (SQLException e) {
                // On failure the exception is only logged and mLocationList keeps its previous
                // value, null on first run.
                L.e(e.toString());
            } finally {
                // Runs on success and failure alike, so each getHelper above is matched by exactly
                // one release.
                OpenHelperManager.releaseHelper();
            }
        }
    }

    private void inflateFragment() {
        Fragment fragment = null;
        String tag = null;
        // Example: 3 stored locations give the list fragment, 1 gives the plan fragment for that
        // location's id, and 0 or null adds nothing.
        if (mLocationList != null && mLocationList.size() > 1) {
            fragment = new EventLocationListFragment();
            tag = EventLocationListFragment.FRAGMENT_TAG;
        } else if (mLocationList != null && mLocationList.size() == 1) {
            fragment = new EventLocationPlanFragment();
            Bundle argument = new Bundle();
            // Uses the same "EVENT_LOCATION_KEY" literal as itemClick, so both paths pass the
            // location id the same way.
            argument.putLong("EVENT_LOCATION_KEY", mLocationList.get(0).getId());
            fragment.setArguments(argument);
            tag = EventLocationPlanFragment.FRAGMENT_TAG;
        }
        if (fragment != null)
            addFragment(fragment, false, tag);
    }

    private void addFragment(Fragment fragment, boolean isAddToStack, String tag) {
        final FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();
        if (isAddToStack) {
            // A null-named entry is enough for backStack's popBackStack to remove this fragment
            // and reveal the one below.
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.add(R.id.container, fragment, tag).commit();
    }

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle("LOCATIONS");
            final Resources resources = getResources();
            final Drawable upArrow = resources.getDrawable(R.drawable.ic_arrow_white);
            if (upArrow != null) {
                // SRC_ATOP paints white over the arrow's opaque pixels only, keeping its shape
                // while recolouring it.
                upArrow.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                actionBar.setHomeAsUpIndicator(upArrow);
            }
        }
    }

    /**
     * @return Success listener
     */
    private Response.Listener<JSONArray> getLocationsSuccessListener(final Event event) {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.e(TAG, "response : " + response);
                // A null or empty array submits no runnable, so nothing is written for that reply.
                if (response != null && response.length() != 0) {
                    SaveLocationsRunnable runnable = new SaveLocationsRunnable(
                            EventLocationActivity.this, response, event.getEventId());
                    ExecutorServiceUtil.getCachedThreadPoolService().submit(runnable);
                }
            }
        };
    }

    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    // The raw error body is decoded with the platform default charset, only for
                    // logging.
                    L.e(new String(error.networkResponse.data));
                }
                if (error != null) {
                    if (error.getMessage() != null) {
                        L.d(error.getMessage());
                        // Only a failed hostname lookup shows the no-connection toast; other
                        // errors are just logged.
                        if (!TextUtils.isEmpty(error.getMessage())
                                && error.getMessage().contains("No address associated with hostname")) {
                            Toast.makeText(EventLocationActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                        }
                        error.getStackTrace();
                        error.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    public void itemClick(EventLocation eventLocation) {
        EventLocationPlanFragment fragment = new EventLocationPlanFragment();
        Bundle argument = new Bundle();
        argument.putLong("EVENT_LOCATION_KEY", eventLocation.getId());
        fragment.setArguments(argument);
        // Added with isAddToStack true, so back or home returns to the list instead of closing the
        // activity.
        addFragment(fragment, true, EventLocationPlanFragment.FRAGMENT_TAG);
    }
}
