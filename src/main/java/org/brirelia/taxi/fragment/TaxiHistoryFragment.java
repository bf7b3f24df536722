/*
 * Shows the user's past taxi rides in a list, filled first from the local database and then from a
 * server request. Loading work runs on a single-thread executor, and its tasks post results back
 * through a main-thread handler, so database reads and server replies are applied in the order
 * they were submitted. A pull-to-refresh starts a new server fetch, and a TaxiRideStatus event
 * starts a new database read. Deleting a ride sets its is_save flag so later reads skip it;
 * re-ordering a ride opens the order screen with it. The host must be an AppCompatActivity,
 * because the toolbar setup casts it to one.
 */
package org.brirelia.taxi.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.collect.ComparisonChain;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.taxi.activity.OrderTaxiActivity;
import org.brirelia.taxi.adapter.TaxiHistoryListAdapter;
import org.brirelia.taxi.api.TaxiRequestHelper;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.pojo.TaxiRideStatus;
import org.brirelia.taxi.utility.TaxiRideHolder;
import org.brirelia.taxi.utility.runnable.TaxiHistoryRunnable;
import org.brirelia.taxi.utility.util.OnlineUtil;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.taxi.utility.util.TimeUtil;

/**
 * Acts as its own adapter listener, so delete and refresh taps in a row call back into
 * onRideDelete and onRideRefresh.
 */
public class TaxiHistoryFragment extends Fragment implements TaxiHistoryListAdapter.OnRideDeleteListener, TaxiHistoryListAdapter.OnRideRefreshListener {


    public static final String FRAGMENT_TAG = TaxiHistoryFragment.class.getSimpleName();

    private SwipeRefreshLayout             mSwipeRefreshLayout;
    /**
     * Holds the last database result. It is written on the executor thread and read in the posted
     * main-thread task, and it keeps its old value when a query fails.
     */
    private ArrayList<TaxiRide>            mRows;
    private TaxiHistoryListAdapter         mAdapter;
    private RequestQueue                   queue;
    private FragmentActivity               activity;
    private Handler                        uiHandler;
    /**
     * A single worker thread, so database reads and server-result processing run one at a time in
     * submission order.
     */
    private ExecutorService                executor;
    private Toolbar                        toolbar;

    /**
     * Pull-to-refresh only asks the server again; it does not queue a new database read.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            TaxiRequestHelper.doGetAllUserTaxiRequest(taxiGetAllGroupSuccessListener, taxiErrorListener, queue);
        }
    };

    /**
     * Passes the server reply to setGroupsToAdapter, which queues it on the executor behind any
     * earlier work.
     */
    private Response.Listener<JSONObject> taxiGetAllGroupSuccessListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            Log.e(TaxiHistoryFragment.class.getSimpleName(), "response : " + response);

            setGroupsToAdapter(response);
        }
    };

    /**
     * Shows the server's message only when the error carries a response body. That body must be
     * JSON whose "error" value is itself JSON text with a "comment" field. Statuses 400, 403, 404
     * and 406 get a toast; any other status, or a body that fails to parse, shows nothing.
     */
    private Response.ErrorListener taxiErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                if (error != null &&
                        error.networkResponse != null &&
                        error.networkResponse.data != null) {
                    String responseBody = new String(error.networkResponse.data);
                    Log.e(TaxiHistoryFragment.class.getSimpleName(), "error : " + Arrays.toString(error.networkResponse.data));
                    JSONObject object = new JSONObject(responseBody);
                    // getString returns the "error" value as text, which is then parsed a second
                    // time into its own object.
                    JSONObject errorObj = new JSONObject(object.getString("error"));

                    switch (error.networkResponse.statusCode) {
                        case 400:
                            makeErrorMessageToast(errorObj.getString("comment"));
                            break;

                        case 403:
                            makeErrorMessageToast(errorObj.getString("comment"));
                            break;

                        case 404:
                            makeErrorMessageToast(errorObj.getString("comment"));
                            break;

                        case 406:
                            makeErrorMessageToast(errorObj.getString("comment"));
                            break;

                        default:
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    // Rides with status 1 come first
    Comparator byState = new Comparator<TaxiRide>() {
        @Override
        public int compare(TaxiRide a, TaxiRide b) {
            // Worked cases: a=1 and b=2 gives -1. a=2 and b=1 fails both tests and keeps 1. Both
            // 1, or neither 1, gives 0, which leaves the order to the next comparator.
            int response = 1;
            if(a.getStatus() == 1 && b.getStatus() != 1)
                response = -1;
            else if(a.getStatus() == 1 || b.getStatus() != 1)
                response = 0;
            return (response );
        }
    };

    // Newest rides first
    Comparator byTime = new Comparator<TaxiRide>() {
        @Override
        public int compare(TaxiRide lhs, TaxiRide rhs) {
            // Descending order: lhs time 500 against rhs 100 gives -1, so 500 sorts first; equal
            // times give 0.
            return lhs.getTime() > rhs.getTime() ? -1 : (lhs.getTime() < rhs.getTime() ) ? 1:0 ;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The activity, queue, adapter, handler and executor are all set before any loading
        // starts, because the queued database task and the response listeners use them.
        super.onCreate(savedInstanceState);
        activity = getActivity();
        queue = RequestQueueUtil.getQueue(activity);
        mAdapter = new TaxiHistoryListAdapter(activity,this, this);
        mAdapter.setNotifyOnChange(true);
        uiHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newSingleThreadExecutor();

        //getting data-------------------------
        getHistoryFromDB();

        // The database read is already queued, so a server reply processed later runs behind it on
        // the executor. When offline, only the local rows appear.
        if (OnlineUtil.isOnline(activity)) {
            TaxiRequestHelper.doGetAllUserTaxiRequest(taxiGetAllGroupSuccessListener, taxiErrorListener, queue);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_taxi_history, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.history_refresh_layout);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        // The adapter made in onCreate is attached here, so rows added before the view existed
        // show as soon as it is set.
        ListView historyListView = (ListView) view.findViewById(R.id.my_taxi_history_list);
        // initToolbar needs the toolbar field found just above.
        initToolbar();

        //set Adapters-------------------------
        historyListView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is attached only once the view exists, since mSwipeRefreshLayout is looked
        // up in onCreateView.
        mSwipeRefreshLayout.setOnRefreshListener(onRefreshListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between start and stop, so TaxiRideStatus events reach onEventMainThread
        // only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // shutdown lets tasks already queued finish but rejects new ones. setGroupsToAdapter
        // checks isShutdown, so a late server reply is dropped instead of throwing
        // RejectedExecutionException.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Sets up the toolbar as the action bar
     */
    private void initToolbar() {
        toolbar.setTitleTextColor(Color.WHITE);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle("TAXI HISTORY");

            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_white);
            actionBar.setHomeAsUpIndicator(upArrow);
        }
    }

    private void setGroupsToAdapter(JSONObject response) {

        Log.e(TaxiHistoryFragment.class.getSimpleName(), "response : " + response.toString());

        if (!executor.isShutdown()) {
            // The runnable gets the raw response together with the handler, adapter and refresh
            // layout. Because it runs on the same executor, it starts only after any database read
            // queued before it.
            executor.submit(new TaxiHistoryRunnable(activity, response, uiHandler, mAdapter, mSwipeRefreshLayout));
        }

    }

    private void makeErrorMessageToast(String massage) {
        Toast.makeText(activity, massage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRideDelete(TaxiRide taxiRide) {
        // Delete taps from the adapter go straight to onDeleteClick.
        onDeleteClick(taxiRide);
    }

    @Override
    public void onRideRefresh(TaxiRide taxiRide) {
        // Status 1 and the current time in seconds are the values getComparatorDesc ranks first.
        // The ride is changed in memory before it is handed to the order screen.
        taxiRide.setStatus((short) 1);
        taxiRide.setTime(TimeUtil.currentTimeSeconds());
        refreshRide(taxiRide);
    }

    /**
     * Each call queues a read on the executor, ahead of any server list that comes later, so the
     * server's list is shown last. It loads rides with is_save 0 for the current profile. If the
     * profile id is null or empty, it loads is_save 0 rides of every owner. The result replaces
     * the adapter contents on the main thread and stops the refresh spinner.
     */
    private void getHistoryFromDB() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Each read takes its own helper reference and releases it below, whether or not
                // the query succeeded.
                DatabaseHelper databaseHelper = OpenHelperManager.getHelper(activity, DatabaseHelper.class);

                try {
                    // The proxy is looked up by key and cast, and the owner filter depends on its
                    // profile's id.
                    ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                    Profile user = profileProxy.getProfile();
                    Dao<TaxiRide, Long> temp = databaseHelper.getTaxiRideDao();
                    QueryBuilder<TaxiRide, Long> queryBuilder = temp.queryBuilder();

                    Where<TaxiRide, Long> where = queryBuilder.where();

                    if (!TextUtils.isEmpty(user.getId())) {
                        String profileId = user.getId();
                        where.eq("is_save", 0).and().eq("owner_id", profileId);//0-false, 1-true

                    } else {
                        where.eq("is_save", 0);
                    }

                // On SQLException this assignment is skipped, and mRows keeps the previous read's
                // rows, which are then posted again. On a first read that fails, mRows is null, so
                // the adapter is just cleared.
                mRows = (ArrayList<TaxiRide>) where.query();

                    try {
                        // Collections.sort throws IllegalArgumentException when it detects an
                        // inconsistent comparator. That is only logged, and the rows are still
                        // posted.
                        Collections.sort(mRows, getComparatorDesc());
                    }catch (IllegalArgumentException e){
                        Log.e(TaxiHistoryFragment.class.getSimpleName(), e.toString());
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                }
                OpenHelperManager.releaseHelper();

                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // clear followed by addAll replaces the whole list; a null mRows
                            // leaves it empty.
                            mAdapter.clear();
                            if (mRows != null) {
                                mAdapter.addAll(mRows);
                            }
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on the calling thread. It sets is_save to 1 on the row whose id matches, which the
     * history query's is_save 0 filter then excludes. The adapter row is removed only if update
     * returns without SQLException.
     */
    public void onDeleteClick(TaxiRide item) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(activity, DatabaseHelper.class);
        try {
            Dao<TaxiRide, Long> temp = databaseHelper.getTaxiRideDao();

            UpdateBuilder<TaxiRide, Long> updateBuilder = temp.updateBuilder();

            Where<TaxiRide, Long> where = updateBuilder.where();

            where.eq("id", item.getId());

            updateBuilder.updateColumnValue("is_save", 1);
            updateBuilder.update();
            mAdapter.deleteRide(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        OpenHelperManager.releaseHelper();
    }

    public void refreshRide(TaxiRide item) {
        Intent taxiIntent = new Intent(activity, OrderTaxiActivity.class);
        // The same ride object goes into the intent under "TAXI RIDE" and into TaxiRideHolder. The
        // holder is set after startActivity is called.
        taxiIntent.putExtra("TAXI RIDE", item);
        startActivity(taxiIntent);
        TaxiRideHolder.setTaxiRide(item);
    }

    public void onEventMainThread(TaxiRideStatus event) {
        // isAdded skips the read when the fragment has no activity, because the read uses activity
        // and the adapter.
        if(isAdded()){
            getHistoryFromDB();
        }
    }


    /**
     * ComparisonChain consults byTime only when byState returns 0. Example: status 1 at time 100
     * against status 2 at time 500 gives -1 from byState, so the older status-1 ride comes first.
     * Two status-2 rides at 100 and 500 tie on state, and byTime puts 500 first.
     */
    public Comparator<TaxiRide> getComparatorDesc() {
        return new Comparator<TaxiRide>() {
            @Override
            public int compare(TaxiRide lhs, TaxiRide rhs) {
                return ComparisonChain.start()
                        .compare(lhs, rhs, byState)
                        .compare(lhs, rhs, byTime)
                        .result();
            }
        };
    }
}
