/*
 * Shows news items in a list, filled first from the local database cache and then from a server
 * request, and opens a slider fragment over the list when an item is tapped. onCreate and each
 * swipe-to-refresh call loadNews. Its background database read and its Volley request both hand
 * their results to initList on the main thread, and initList builds a fresh adapter for any
 * non-empty list. newsAdapter also serves as the flag that a list is on screen. newsList is the
 * same object the adapter sorted, so a tapped position indexes it directly.
 */
package org.brirelia.activities.news;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.activities.news.adapter.NewsAdapter;
import org.brirelia.activities.news.api.NewsListRequest;
import org.brirelia.activities.news.async.SaveNewsThread;
import org.brirelia.activities.news.fragment.NewsFragmentSlider;
import org.brirelia.activities.news.listeners.OpenNewsListener;
import org.brirelia.activities.news.model.News;
import org.brirelia.core.OnFragmentInteractionListener;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;

public class NewsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, OpenNewsListener, OnFragmentInteractionListener {

    private RecyclerView recyclerView;
    /**
     * Null until initList shows the first non-empty list; the cache read checks it, so cached rows
     * are dropped once any list is on screen.
     */
    private NewsAdapter newsAdapter;
    private Toolbar toolbar;
    private TextView noResultMessage;
    private ProgressBar progressBar;
    /**
     * The same list object the adapter sorts in place. It is null until a non-empty list is shown
     * and stays unchanged when a later load brings an empty list.
     */
    private List<News> newsList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NewsFragmentSlider fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        noResultMessage = (TextView) findViewById(R.id.no_result_message);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.news_recycler_view);
        setActionBar();
        loadNews();
        // Setting this after loadNews still works because both results reach the UI as posted
        // main-thread work, which cannot run before onCreate returns. Refreshes do not show the
        // bar; the swipe indicator is used instead.
        progressBar.setVisibility(View.VISIBLE);
    }

    private void setActionBar() {
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.news));
        }

    }

    /**
     * The database read and the network request run at the same time. The cached rows are shown
     * only while no list is shown yet, so they never replace the server's.
     */
    private void loadNews() {
        getNewsInBd();
        // Hides an earlier "no result" message while reloading; checkResult decides again when the
        // request ends.
        noResultMessage.setVisibility(View.GONE);
        makeRequest();
    }

    private void getNewsInBd() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This runs off the main thread. The result is copied into an ArrayList
                    // because the adapter sorts the list in place and needs it to be mutable. On
                    // SQLException nothing is shown, and the progress bar stays until the request
                    // completes. newsList only takes the rows when initList shows them.
                    final List<News> cachedList = new ArrayList<>(OpenHelperManager.getHelper(NewsActivity.this, DatabaseHelper.class).getNewsDao().queryForAll());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (newsAdapter == null) {
                                initList(cachedList);
                            }
                        }
                    });
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    OpenHelperManager.releaseHelper();
                }
            }
        }).start();
    }

    /**
     * Null or empty lists are ignored, so an empty server reply keeps whatever is shown. Each call
     * with items builds a new layout manager and adapter, which is how a refresh replaces the
     * cached or older list. setNews sorts this same object newest first, so openNews positions
     * match the screen order.
     */
    private void initList(List<News> newsList) {
        if (newsList != null && newsList.size() > 0) {
            this.newsList = newsList;
            progressBar.setVisibility(View.GONE);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            newsAdapter = new NewsAdapter(this, this);
            newsAdapter.setNews(newsList);
            recyclerView.setAdapter(newsAdapter);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Judged on newsList, not on the last reply: after a failed or empty refresh the message stays
     * hidden while an earlier list is still shown.
     */
    private void checkResult() {
        if (newsList != null && newsList.size() > 0) {
            noResultMessage.setVisibility(View.GONE);
        } else {
            noResultMessage.setVisibility(View.VISIBLE);
        }
    }

    private void makeRequest() {
        NewsListRequest request = new NewsListRequest(new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Type listType = new TypeToken<List<News>>() {
                }.getType();
                // The TypeToken carries the List<News> element type, which a plain List.class
                // would lose to erasure.
                List<News> serverList = GsonUtils.getGson().fromJson(response.toString(), listType);
                initList(serverList);
                checkResult();
                progressBar.setVisibility(View.GONE);
                // The list saved here is the same object the adapter now holds, already sorted
                // when non-empty; an empty reply is passed on too.
                ExecutorServiceUtil.getCachedThreadPoolService().execute(new SaveNewsThread(NewsActivity.this, serverList));
                // The error listener also stops the indicator, so each finished request ends the
                // refresh animation.
                swipeRefreshLayout.setRefreshing(false);
            }
        }, getErrorListener());
        RequestQueueUtil.addRequest(this, request);
    }

    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                checkResult();
                progressBar.setVisibility(View.GONE);
                final NetworkResponse response = error.networkResponse;
                if (response != null) {
                    L.e(new String(response.data));
                }
                if (error.getMessage() != null) {
                    L.d(error.getMessage());
                    // Only this host-lookup failure in the error text gets the no-connection
                    // toast; other errors are just logged.
                    if (!TextUtils.isEmpty(error.getMessage()) && error.getMessage().contains("No address associated with hostname")) {
                        Toast.makeText(NewsActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    }
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        };
    }

    /**
     * Puts the fragment into R.id.container, tagged with its class name. commitAllowingStateLoss
     * lets the commit run even after the activity state was saved. isAddToBackStack is unboxed, so
     * it must not be null; openNews passes false, so back is handled by onBackPressed.
     */
    private void replaceFragment(Fragment fragment, Boolean isAddToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim);
        transaction.replace(R.id.container, fragment, fragment.getClass().getName());

        if (isAddToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hiding keeps the fragment alive so openNews can show the same instance again.
     */
    private void hideFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim);
        transaction.hide(fragment);
        transaction.commitAllowingStateLoss();
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim);
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onRefresh() {
        loadNews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home acts like back: a visible slider is hidden, otherwise onBackPressed runs. The super
        // result is returned even when home was handled here.
        if (item.getItemId() == android.R.id.home) {
            if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
                if (fragment != null && fragment.isVisible()) {
                    hideFragment(fragment);
                } else {
                    onBackPressed();
                }
            } else {
                onBackPressed();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void openNews(int position) {
        // The list is passed again because a refresh may have replaced newsList since the slider
        // was built.
        if (fragment != null) {
            fragment.setNews(newsList);
            fragment.setCurrentItem(position);
            fragment.updateNews();
            showFragment(fragment);
        } else {
            // For example, tapping the third row passes position 2, which is the third-newest item
            // after the adapter's sort.
            fragment = NewsFragmentSlider.getInstance();
            fragment.setNews(newsList);
            fragment.setCurrentItem(position);
            replaceFragment(fragment, false);
        }
    }

    @Override
    public void onFragmentInteraction(int action, Bundle data) {

    }

    @Override
    public void showLoading(boolean flag) {

    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.isVisible()) {
            hideFragment(fragment);
        } else {
            super.onBackPressed();
        }
    }
}
