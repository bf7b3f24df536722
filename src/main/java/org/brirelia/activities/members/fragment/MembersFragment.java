/*
 * Shows the members fetched from the server as a list and lets the user narrow it with a search
 * form. loadFeed requests the members, keeps them in profiles and renders them through updateList,
 * while a worker thread collects company names for the form's suggestions. The search form runs as
 * a child PeopleFilterFragment and calls back onSearch. onSearch filters profiles on a worker
 * thread and renders the subset, setting isFilter so the home button restores the full list first.
 * Tapping a row opens either the member's profile or the meeting planner, depending on which part
 * of the row reports the click.
 */
package org.brirelia.activities.members.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.brirelia.R;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.meeting.MeetingActivityNew;
import org.brirelia.activities.members.api.MembersListRequest;
import org.brirelia.activities.members.interfaces.OnSearchMembersListener;
import org.brirelia.activities.people.friends.adapters.PeopleListAdapter;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.core.BaseFragment;
import org.brirelia.profile.model.Profile;
import org.brirelia.utils.ConvertToProfile;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;

public class MembersFragment extends BaseFragment implements OnSearchMembersListener, PeopleListAdapter.OnItemClickListener{

    public static String TAG = MembersFragment.class.getName();
    RecyclerView listView;
    private PeopleListAdapter bookListAdapter;
    /**
     * Full, unfiltered member list from the last successful load; filtering always reads from
     * here, never from the list on screen.
     */
    List<Profile> profiles = new ArrayList<>();
    /**
     * Milliseconds allowed for the members request before Volley gives up.
     */
    private int TIMEOUT_LOADING_MEMBERS = 5000;
    /**
     * True while the list shows a search result instead of every member.
     */
    private boolean isFilter = false;
    /**
     * Trimmed company names gathered on a worker thread after loading. It stays null until that
     * thread finishes, and it keeps duplicates.
     */
    private ArrayList<String> companies;

    public static MembersFragment newInstance() {
        return new MembersFragment();
    }

    /**
     * Returns a new fragment carrying bndl as its arguments; the fragment it is called on is not
     * changed.
     */
    public MembersFragment newInstance(Bundle bndl) {
        MembersFragment membersFragment = new MembersFragment();
        membersFragment.setArguments(bndl);

        return membersFragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.members_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        // Views are looked up only once the fragment's root view exists. Loading starts from here,
        // so no request is sent when there is no view.
        if(getView()!= null) {
            listView = (RecyclerView) getView().findViewById(R.id.friends_list);
            loadFeed();
            initToolbar();
        }
    }

    void initToolbar() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.search_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button undoes one level at a time. A shown search result goes back to the full
        // list, then an open filter form is popped, and only then is the host activity closed.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (isFilter) {
                    clearFilter();
                } else {
                    Fragment fragment = getChildFragmentManager().findFragmentByTag(PeopleFilterFragment.TAG);
                    if (fragment != null && fragment.isVisible()) {
                        getChildFragmentManager().popBackStack();
                    }  else {
                        getActivity().finish();
                    }
                }
                break;
            case R.id.action_search_user:
                openFilterFragment();
                break;

        }
        // Returns true for every item, so menu events never reach the host activity's handler.
        return true;
    }


    /**
     * Re-renders from the stored full list; nothing is fetched again.
     */
    public void clearFilter() {
        updateList(profiles);
        isFilter = false;
    }

    private void openFilterFragment() {
        PeopleFilterFragment peopleFilterFragment = PeopleFilterFragment.newInstance();
        // Company suggestions are passed only after the worker thread in loadFeed has filled
        // companies. If the form is opened before that, it gets no company suggestions.
        if (companies != null) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(PeopleFilterFragment.KEY_COMPANIES, companies);
            peopleFilterFragment.setArguments(bundle);
        }
        peopleFilterFragment.setOnSearchMembersListener(this);
        replaceFragment(peopleFilterFragment, true);
    }
    private void openUserProfile(String profileName){
        Intent intent = new Intent(getActivity(), ProfileFragmentActivity.class);
        // The same id goes under both key_profile_id and profile_id. key_meeting is set to true.
        intent.putExtra("key_profile_id", profileName);
        intent.putExtra("profile_id", profileName);
        intent.putExtra("key_meeting", true);
        startActivity(intent);
    }
    private void loadFeed() {

        showProgressDialog("Loading");

        // Volley invokes both listeners on the main thread, so they can touch views and show
        // toasts directly.
        MembersListRequest request = new MembersListRequest(new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.e("JSONArrayRequest", "response : "+response);
                Type listType = new TypeToken<List<Profile>>() {}.getType();
                // Replaces the full list with the parsed response, so a later clearFilter shows
                // these members.
                profiles = GsonUtils.getGson().fromJson(response.toString(), listType);
                updateList(profiles);
                // Company names are collected off the main thread; the result is only read later,
                // when the filter form opens.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        companies = getAllCompanies(profiles);
                    }
                }).start();
                // The dialog is hidden here and also inside updateList.
                hideProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                // The raw response body is logged only when the server actually answered.
                if(response != null) {
                    L.e(new String(response.data));
                }
                if (error.getMessage() != null) {
                    L.d(error.getMessage());
                    // The message is checked for the hostname lookup failure text, and a
                    // no-connection toast is shown only in that case. Other failures leave the
                    // list empty with no message to the user.
                    if (!TextUtils.isEmpty(error.getMessage()) && error.getMessage().contains("No address associated with hostname")) {
                        Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    }
                }
                hideProgressDialog();
            }
        });
        // Timeout of TIMEOUT_LOADING_MEMBERS with 0 retries, so exactly one attempt is made; the
        // backoff multiplier of 1 has no effect without retries.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_LOADING_MEMBERS, 0, 1));
        requestQueue.add(request);
    }

    /**
     * Sorts the given list in place and returns that same list. Each comparison falls through to
     * comparing the trimmed getNameAll values, ignoring case.
     */
    private List<CheckInPeopleResponse> sortCollection(List<CheckInPeopleResponse> profiles){
        Collections.sort(profiles, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                CheckInPeopleResponse p1 = (CheckInPeopleResponse) o1;
                CheckInPeopleResponse p2 = (CheckInPeopleResponse) o2;
                String nameEvent = "KIOF";
                if(nameEvent.equals("MoneyFestClub") && !TextUtils.isEmpty(p1.getLastName().toString())){
                    return p1.getLastName().trim().compareToIgnoreCase(p2.getLastName().trim());
                }else {
                    return p1.getNameAll().trim().compareToIgnoreCase(p2.getNameAll().trim());
                }
            }
        });

        return profiles;
    }
    /**
     * Keeps every profile that matches any one filled search field, with no requirement to match
     * all of them. Each continue moves to the next profile as soon as one field matches, so a
     * profile is added at most once. With every search field empty nothing matches, and the result
     * is an empty list.
     */
    private List<Profile> filterByProfile(Profile profileSearch){
        List<Profile> findProfiles = new ArrayList<>();
        PROFILES:
        for(Profile profile: profiles){
            if(isEmptyAndContains(profile.getFirstName(), profileSearch.getFirstName())){
                findProfiles.add(profile);
                continue;
            }
            if (isEmptyAndContains(profile.getLastName(), profileSearch.getLastName())) {
                findProfiles.add(profile);
                continue;
            }
            if (isEmptyAndContains(profile.getPosition(), profileSearch.getPosition())) {
                findProfiles.add(profile);
                continue;
            }
            // The whole comma-joined company search text is first tried as one substring of the
            // profile's company. The split check below then tries each company separately.
            if(isEmptyAndContains(profile.getCompany(), profileSearch.getCompany())){
                findProfiles.add(profile);
                continue;
            }
            if (isEmptyAndContains(profile.getEmail(), profileSearch.getEmail())) {
                findProfiles.add(profile);
                continue;
            }
            if (isEmptyAndContains(profile.getPhone(), profileSearch.getPhone())) {
                findProfiles.add(profile);
                continue;
            }
            if (!TextUtils.isEmpty(profile.getCompany()) && !TextUtils.isEmpty(profileSearch.getCompany())) {
                // Pieces come from a plain split on commas and are not trimmed. For example, the
                // search "Acme,Globex" matches a profile whose company contains "globex" in any
                // case.
                List<String> searchCompanies = new ArrayList<>(Arrays.asList(profileSearch.getCompany().split(",")));
                String company = profile.getCompany();
                for(String searchCompany: searchCompanies) {
                    if (StringUtils.containsIgnoreCase(company, searchCompany)) {
                        findProfiles.add(profile);
                        continue PROFILES;
                    }
                }
            }
            // Both sides are split on commas, and a match is any profile piece containing any
            // search piece. For example, profile tags "IT,Finance" and search "fin" match through
            // "Finance".
            if (!TextUtils.isEmpty(profile.getTags()) && !TextUtils.isEmpty(profileSearch.getTags())) {
                List<String> tags = new ArrayList<>(Arrays.asList(profile.getTags().split(",")));
                List<String> searchTags = new ArrayList<>(Arrays.asList(profileSearch.getTags().split(",")));
                for(String tag: tags){
                    for(String searchTag: searchTags) {
                        if (StringUtils.containsIgnoreCase(tag, searchTag)) {
                            findProfiles.add(profile);
                            continue PROFILES;
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(profile.getCountries()) && !TextUtils.isEmpty(profileSearch.getCountries())) {
                List<String> categories = new ArrayList<>(Arrays.asList(profile.getCountries().split(",")));
                List<String> searchCategories = new ArrayList<>(Arrays.asList(profileSearch.getCountries().split(",")));
                for(String tag: categories){
                    for(String searchTag: searchCategories) {
                        if (StringUtils.containsIgnoreCase(tag, searchTag)) {
                            findProfiles.add(profile);
                            continue PROFILES;
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(profile.getHobby()) && !TextUtils.isEmpty(profileSearch.getHobby())) {
                List<String> categories = new ArrayList<>(Arrays.asList(profile.getHobby().split(",")));
                List<String> searchCategories = new ArrayList<>(Arrays.asList(profileSearch.getHobby().split(",")));
                for(String tag: categories){
                    for(String searchTag: searchCategories) {
                        if (StringUtils.containsIgnoreCase(tag, searchTag)) {
                            findProfiles.add(profile);
                            continue PROFILES;
                        }
                    }
                }
            }
        }
        return findProfiles;
    }

    /**
     * True only when both strings have text and the trimmed text contains the trimmed search text,
     * ignoring case. For example, "  Ann " matches "ann" inside "Joanna".
     */
    private boolean isEmptyAndContains(String text, String searchText) {
        return !TextUtils.isEmpty(searchText) && !TextUtils.isEmpty(text) && StringUtils.containsIgnoreCase(text.trim(), searchText.trim());
    }

    /**
     * Builds a fresh layout manager and adapter on every call, so the whole list is redrawn rather
     * than updated item by item.
     */
    private void updateList(List<Profile> profiles) {
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<CheckInPeopleResponse> checkInPeopleResponse = new ArrayList<>();
        // Converts the profiles into the row type the adapter shows, then sorts them by name
        // before display.
        checkInPeopleResponse = ConvertToProfile.getProfile(profiles);
        checkInPeopleResponse = sortCollection(checkInPeopleResponse);

        bookListAdapter = new PeopleListAdapter( getActivity(), checkInPeopleResponse, null, true, false);
        bookListAdapter.setOnItemClickListener(this);


        listView.setAdapter(bookListAdapter);
        hideProgressDialog();
    }

    private ArrayList<String> getAllCompanies(List<Profile> profileList) {
        ArrayList<String> companies = new ArrayList<>();
        for (Profile profile: profileList) {
            // Null companies are skipped. Blank ones are still added as empty strings after
            // trimming.
            if (profile.getCompany() != null) {
                companies.add(profile.getCompany().trim());
            }
        }
        return companies;
    }

    @Override
    public void onSearch(final Profile searchProfile) {
        // Takes the filter form off screen before the search starts.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(PeopleFilterFragment.TAG);
        if (fragment != null) {
            removeFragment(fragment);
        }
        showProgressDialog("");
        // The activity is captured on the main thread so the worker thread can post its result
        // back to it.
        final FragmentActivity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Profile> filterProfiles = filterByProfile(searchProfile);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped if the fragment was detached while filtering ran,
                        // since updateList needs its views and activity.
                        if (!isAdded()) {
                            return;
                        }
                        updateList(filterProfiles);
                        hideProgressDialog();
                    }
                });
            }
        }).start();
        // Set right away, before the filtered list arrives, so pressing home during filtering
        // already counts as leaving a filtered view.
        isFilter = true;
    }

    private void removeFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim, R.anim.enter_anim, R.anim.exit_anim);
        transaction.remove(fragment);
        // Allowing state loss lets the removal run even after the activity has saved its state. In
        // that case the removal may be missing if the screen is restored.
        transaction.commitAllowingStateLoss();
    }

    public boolean isFilter() {
        return isFilter;
    }

    public void setFilter(boolean filter) {
        isFilter = filter;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching this fragment closes the host activity as well.
        getActivity().finish();
    }

    @Override
    public void onItemClick(CheckInPeopleResponse profile, boolean isMeeting) {
        // isMeeting selects the action: true opens the meeting planner, false opens the profile. A
        // null row is ignored in both cases.
        if(!isMeeting) {

            // A user id of 0 means the row has no profile to open, so a toast is shown instead.
            if (profile != null && profile.getUserId() == 0) {
                Toast.makeText(getActivity(), R.string.user_have_not_profile, Toast.LENGTH_SHORT).show();
            } else if(profile != null) {
                openUserProfile(String.valueOf(profile.getUserId()));
            }
        } else {
            if(profile != null) {
                openTimePlan(profile);
            }
        }
    }
    private void openTimePlan(CheckInPeopleResponse profile){
        Intent intent = new Intent(getActivity(), MeetingActivityNew.class);
        // The user id is sent as a string, not a number, under key_user_id.
        intent.putExtra("key_user_id", String.valueOf(profile.getUserId()));
        startActivity(intent);
    }

}
