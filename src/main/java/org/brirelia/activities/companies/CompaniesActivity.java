/*
 * Shows the companies of an event in a pull-to-refresh list and opens a slider fragment over it
 * when a row is tapped. onCreate and onRefresh both go through loadCompanies to makeRequest, which
 * queues a CompanyListRequest. On success the JSON array is parsed into companyList and handed to
 * initList; on failure the list is hidden and the no-result text is shown. The same companyList is
 * given to one CompaniesFragmentSlider, which is made on the first tap and later only shown or
 * hidden. While it is visible, Back and Up hide it before the activity is left.
 */
package org.brirelia.activities.companies;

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

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.brirelia.R;
import org.brirelia.activities.companies.adapter.CompaniesAdapter;
import org.brirelia.activities.companies.api.CompanyListRequest;
import org.brirelia.activities.companies.fragment.CompaniesFragmentSlider;
import org.brirelia.activities.companies.listeners.OpenCompanyListener;
import org.brirelia.activities.companies.model.Company;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.core.OnFragmentInteractionListener;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;
import org.brirelia.utils.OneEventAppUtil;

public class CompaniesActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, OpenCompanyListener, OnFragmentInteractionListener {

    public static String IS_ORGANIZER_COMPANIES = "is_company_key";

    private Toolbar toolbar;
    private ProgressBar progressBar;
    private CompaniesAdapter companyAdapter;
    private RecyclerView recyclerView;
    private TextView noResultMessage;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Null until the first openCompany; after that the same instance is reused.
     */
    private CompaniesFragmentSlider fragment;
    /**
     * Replaced on each successful load, and passed to the slider each time a company is opened.
     */
    private List<Company> companyList;
    /**
     * Set only when the intent carries EVENT_TAG.
     */
    private Event event;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.companies_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        noResultMessage = (TextView) findViewById(R.id.no_result_message);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.companies_recycler_view);

        setActionBar();
        loadCompanies();

        // Volley delivers responses on the main thread, so no callback can hide this bar before
        // onCreate returns.
        progressBar.setVisibility(View.VISIBLE);
    }

    private void setActionBar() {
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.companies));
        }
    }

    private void loadCompanies() {
        // Clears an earlier empty or error state before retrying; initList or the error listener
        // shows it again if needed.
        noResultMessage.setVisibility(View.GONE);
        makeRequest();
    }

    private void initList(List<Company> companyList) {
        // A null result or an empty array such as "[]" both lead to the empty state.
        if (companyList != null && companyList.size() > 0) {
            // A new layout manager and adapter are set on each load, so a refresh replaces the
            // whole list.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            companyAdapter = new CompaniesAdapter(this, companyList, this);
            recyclerView.setAdapter(companyAdapter);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        } else {
            swipeRefreshLayout.setVisibility(View.GONE);
            noResultMessage.setVisibility(View.VISIBLE);
        }
    }

    private void makeRequest() {
        // Without the EVENT_TAG extra (the drawer's entry) the companies of the app's own event
        // are listed.
        long eventId = OneEventAppUtil.getEventId(this);
        if (getIntent().hasExtra("EVENT_TAG")) {
            event = getIntent().getExtras().getParcelable("EVENT_TAG");
            // The event from the extra overrides the default event id.
            eventId = event.getEventId();
        }
        CompanyListRequest request = new CompanyListRequest(eventId, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                // The anonymous TypeToken subclass keeps the generic type, so Gson builds Company
                // objects instead of generic maps.
                Type listType = new TypeToken<List<Company>>() {
                }.getType();
                companyList = GsonUtils.getGson().fromJson(response.toString(), listType);
                progressBar.setVisibility(View.GONE);
                initList(companyList);
                // Stops the pull-to-refresh spinner when the load came from a swipe; it has no
                // effect on the first load.
                swipeRefreshLayout.setRefreshing(false);
            }
        }, getErrorListener());

        RequestQueueUtil.addRequest(this, request);
    }

    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                noResultMessage.setVisibility(View.VISIBLE);
                // networkResponse is null when no HTTP reply came back, for example with no
                // connection, so the body is logged only when the server answered.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    String jsonString = new String(networkResponse.data);
                    L.e(jsonString);
                }
                if (error.getMessage() != null) {
                    L.d(error.getMessage());
                    // An error message containing this hostname-lookup text is shown to the user
                    // as a no-internet toast.
                    if (!TextUtils.isEmpty(error.getMessage()) && error.getMessage().contains("No address associated with hostname")) {
                        Toast.makeText(CompaniesActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    }
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        };
    }

    private void replaceFragment(Fragment fragment, Boolean isAddToBackStack) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim);
        // The class name serves as the fragment tag; openCompany passes false, so Back does not
        // pop the slider and onBackPressed hides it instead.
        fragmentTransaction.replace(R.id.container, fragment, fragment.getClass().getName());

        if (isAddToBackStack) {
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
        }

        // commitAllowingStateLoss does not throw when called after state has been saved, but the
        // change may be lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void hideFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim);
        // Hiding keeps the fragment instance and its state, so showFragment can bring it back
        // without rebuilding it.
        fragmentTransaction.hide(fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim);
        fragmentTransaction.show(fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onRefresh() {
        loadCompanies();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up hides the slider when it is visible; otherwise it acts like Back.
            if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
                if (fragment != null && (fragment.isVisible())) {
                    hideFragment(fragment);
                } else {
                    onBackPressed();
                }
            } else {
                onBackPressed();
            }
        }
        // The superclass is still called after Up has been handled, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void openCompany(int position) {
        if (fragment != null) {
            fragment.setCompanies(companyList);
            showFragment(fragment);
        } else {
            fragment = CompaniesFragmentSlider.getInstance();
            fragment.setCompanies(companyList);
            replaceFragment(fragment, false);
        }
        fragment.setCurrentItem(position);
    }

    @Override
    public void onFragmentInteraction(int fragmentId, Bundle bundle) {

    }

    @Override
    public void showLoading(boolean isShown) {

    }

    @Override
    public void onBackPressed() {
        // A first Back hides a visible slider; only the next Back leaves the activity.
        if (fragment != null && (fragment.isVisible())) {
            hideFragment(fragment);
        } else {
            super.onBackPressed();
        }
    }
}
