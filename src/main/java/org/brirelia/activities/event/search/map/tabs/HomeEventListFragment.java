/*
 * Shows events in a swipe-to-refresh RecyclerView with a progress bar and a "no results" text, and
 * leaves the loading of events to subclasses. initView finds the views, builds the adapter through
 * initList, shows the progress bar and fills the local category table from the server when it is
 * empty. Subclasses hand results to setEventsInList. That method swaps the adapter data, hides the
 * spinners, may scroll to the current date and then updates the empty view. View changes are
 * posted with runOnUiThread, because results can arrive on worker threads. The database helper is
 * acquired lazily and released in onDestroy.
 */
package org.brirelia.activities.event.search.map.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.api.CategoriesResponse;
import org.brirelia.activities.event.api.Category;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.EventsAdapter;
import org.brirelia.core.BaseFragment;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.core.api.JSONObjectRequest;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.L;
import org.brirelia.web.params.RestUrls;

/**
 * Subclasses decide the adapter mode through itsMyEvent and start the cached load in
 * getCashedEvents. The item-click, refresh and IEventViewer callbacks are also theirs to
 * implement.
 */
public abstract class HomeEventListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, IEventViewer, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in initList, so it is null before initView runs; callers check it for that reason.
     */
    protected EventsAdapter adapter;
    /**
     * Holds the last non-null list passed to setEventsInList. A null argument keeps the previous
     * list, so this stays null until events first arrive.
     */
    protected List<Event> eventList;
    protected SwipeRefreshLayout swipeContainer;
    protected RecyclerView listView;
    protected TextView emptyView;
    protected IEventsObserver eventsObserver;

    /**
     * Kept so that setEventsInList can scroll with an offset after an update.
     */
    private LinearLayoutManager lm;
    /**
     * Set on the first getHelper call and cleared in onDestroy; null means no helper reference is
     * held.
     */
    private DatabaseHelper databaseHelper = null;

    ProgressBar progressBar;
    /**
     * Stores the wanted visibility even when there is no view yet. Subclasses read it, and the
     * posted runnable reads it when it runs.
     */
    protected boolean isVisibleProgressBar;

    @Override
    protected int getContentView() {
        return R.layout.map_search_list_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each time the view is created, a tracker is built from the tracking-id resource and one
        // open_screen event is sent.
        String id = getResources().getString(R.string.ga_trackingId);
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(id);
        tracker.setScreenName("MapSearchListFragment");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("Map Search List Fragment")
                .build());
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if (getView() != null) {
            swipeContainer = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        }
        // The adapter must exist before any load can deliver results. The progress bar then stays
        // visible until setEventsInList or an error path hides it.
        swipeContainer.setOnRefreshListener(this);
        emptyView = (TextView) getView().findViewById(R.id.emptyView);
        initList();
        setVisibilityProgressBar(true);
        loadCategories();
        swipeContainer.setRefreshing(false);
    }

    /**
     * Records the flag first, then posts the change to the UI thread, but only while the fragment
     * is attached and has a view. The runnable reads the field when it runs, so if two calls are
     * posted close together, the later value is applied to both.
     */
    protected void setVisibilityProgressBar(boolean isVisible) {
        isVisibleProgressBar = isVisible;
        if (isAdded() && getView() != null) {
            if (progressBar == null) {
                progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isVisibleProgressBar) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases only a helper that this fragment acquired, so calls to getHelper and
        // releaseHelper stay paired.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    /**
     * Returns the same helper for the rest of the fragment's life once it exists. The first call
     * needs an attached activity.
     */
    protected DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper =
                    OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * The adapter starts with an empty list; the data arrives later through setEventsInList.
     */
    protected void initList() {
        final ArrayList<Event> eventArrayList = new ArrayList<>();
        if (getView() != null) {
            listView = (RecyclerView) getView().findViewById(R.id.listViewEvent);
        }
        lm = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(lm);
        if (itsMyEvent()) {
            adapter = new EventsAdapter(getActivity(), eventArrayList, true);
        } else {
            adapter = new EventsAdapter(getActivity(), eventArrayList, false);
        }
        adapter.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    abstract protected List<Event> getCashedEvents();

    /**
     * Runs on the UI thread and always stops the refresh spinner. "No results" is shown, and the
     * progress bar hidden, only when both the given list and the adapter are empty. For example, a
     * null list with an adapter holding 3 items still hides the text.
     */
    protected void updateEmptyView(final List<Event> eventList) {
        if (emptyView != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeRefresh();
                    // && binds tighter than ||, so this reads as: the list is non-empty, or the
                    // adapter exists and has items.
                    if (eventList != null && eventList.size() > 0 || (adapter != null && isAdapterHasEvent())) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        setVisibilityProgressBar(false);
                        emptyView.setText(getResources().getString(R.string.no_results));
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Does nothing once the fragment is detached, because getActivity would be unavailable then.
     */
    protected void removeRefresh() {
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (swipeContainer != null) {
                        swipeContainer.setRefreshing(false);
                    }
                }
            });
        }
    }

    abstract protected boolean itsMyEvent();

    public void setEventsObserver(IEventsObserver eventsObserver) {
        this.eventsObserver = eventsObserver;
    }

    /**
     * Reads the category table synchronously. Only when it has no rows does it fetch categories
     * from the server, in the user's language, and store the response. Failures are only logged
     * and nothing retries, so the next initView tries again.
     */
    private void loadCategories() {
        try {
            Dao<Category, Integer> categoryDao =
                    getHelper().getDao(Category.class);
            List<Category> categoryList = categoryDao.queryForAll();

            if (categoryList.size() == 0) {
                String url = RestUrls.EVENT_CATEGORIES
                        + "?lang="
                        + UserPreferences.getLanguage();
                L.d("URL:" + url);
                JSONObjectRequest request = new JSONObjectRequest(
                        url,
                        new VolleySuccessListener<CategoriesResponse, JSONObject>() {
                            @Override
                            public void onResult(CategoriesResponse response) {
                                // The response can arrive after the fragment has detached. It is
                                // dropped then, because saving needs getHelper and the activity.
                                if (!isAdded()) {
                                    return;
                                }
                                try {
                                    L.d(response.toString());
                                    saveList(response.getCategories());
                                } catch (SQLException e) {
                                    L.e(e.toString());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        L.e("error : " + error.getMessage());
                    }
                }) {
                    // Overrides the request method so the category fetch is sent as GET.
                    @Override
                    public int getMethod() {
                        return Request.Method.GET;
                    }
                };

                RequestQueueUtil.addRequest(getActivity(), request);
            }
        } catch (SQLException e) {
            Log.e("Load categories error: ", e.toString());
        }
    }

    /**
     * Upserts each category in turn with one lookup and one write per item. The checked flag of an
     * existing row with the same id is carried over, so reloading does not reset it.
     */
    private void saveList(List<Category> categories) throws SQLException {
        Dao<Category, Intent> dao =
                getHelper().getDao(Category.class);
        int size = categories.size();
        for (int i = 0; i < size; i++) {
            Category category = categories.get(i);

            Category oldCategory = dao.queryBuilder().where()
                    .eq("id", category.getId())
                    .queryForFirst();
            if (oldCategory != null) {
                category.setChecked(oldCategory.isChecked());
            }
            dao.createOrUpdate(category);
        }
    }

    /**
     * For cached results the progress bar is hidden only when the list is non-empty, so an empty
     * cache leaves it visible. For network results it is always hidden. In both cases the refresh
     * spinner is stopped.
     */
    protected void setEventsInList(List<Event> events, boolean isScrollToPosition, boolean isCachedEvents) {
        if (events != null) {
            eventList = events;
        }
        if (isCachedEvents) {
            if (events != null && events.size() > 0) {
                setVisibilityProgressBar(false);
            }
            removeRefresh();
        } else {
            setVisibilityProgressBar(false);
            removeRefresh();
        }
        if (adapter != null && events != null && isAdded()) {
            adapter.updateAll(events);
            if (isScrollToPosition && isAdapterHasEvent()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls so that the item before the first current-date position is at
                        // the top. For example, position 5 puts item 4 at the top, which leaves
                        // one earlier event in view.
                        int i = adapter.getFirstCurrentDatePosition();
                        lm.scrollToPositionWithOffset(i - 1, 0);
                    }
                });
            }
        }
        // Passes the field rather than the argument, so a null argument falls back to the list
        // shown before.
        updateEmptyView(eventList);
    }

    /**
     * Requires a non-null adapter; callers check this before calling.
     */
    private boolean isAdapterHasEvent() {
        return adapter.getItemCount() > 0;
    }
}
