/*
 * Loads an event's visitors in four categories (all, friends, from-region, favorites) and shows
 * them as four tab pages. When the view is created it fires four first-page requests at once;
 * every reply or error bumps responseCount, and only when all four are in is the pager adapter
 * built, with one EventUserListFragment per category seeded with its list. Later pages and
 * searches come back through the same success and error listeners with isFirstPage false and go
 * only to the page currently on screen. Paging offsets are a shared base plus a per-category
 * increment.
 */
package org.brirelia.activities.people;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.brirelia.R;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.event.api.EventPeopleListJSONRequest;
import org.brirelia.activities.event.fragment.BaseTabFragment;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.interfaces.EventChangeTabListener;
import org.brirelia.activities.event.fragment.tab.EventUserListFragment;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.GsonUtils;

public class UserTabFragment extends BaseTabFragment implements EventChangeTabListener {

    /**
     * Stays null until initTabAdapter runs after the fourth first-page reply; the later-page
     * listeners and onActivityResult read it.
     */
    private EventTabsAdapter eventTabAdapter;

    private Event event;

    /**
     * Page size used for every request, first pages, later pages and searches alike.
     */
    private static final int VISITORS_LINIT = 30;

    /**
     * Offset after the first pages, shared by all four visitor types. It is 30 after the initial
     * loads; each type then advances its own follow-up offset from there.
     */
    private int offset = 0;

    /**
     * Indexed by USERS ordinal, one slot per enum constant: how far each category has paged past
     * the shared offset. For a category, the first later-page call requests 30 + 0 = 30 and sets
     * its slot to 30; the next requests 30 + 30 = 60.
     */
    private final int[] typeOffsets = new int[CheckInPeopleResponse.USERS.values().length];

    /**
     * Start as empty lists and are replaced wholesale by the parsed first page of their category
     * before being put into the page arguments.
     */
    private List<CheckInPeopleResponse> allVisitorsList;

    private List<CheckInPeopleResponse> friendVisitorsList;

    private List<CheckInPeopleResponse> fromCityVisitorsList;

    private List<CheckInPeopleResponse> favoriteVisitorsList;

    /**
     * Counts first-page replies, successes and errors alike, and is never reset, so the adapter is
     * built once per view.
     */
    private int responseCount = 0;

    public static UserTabFragment newInstance() {
        return new UserTabFragment();
    }

    public static UserTabFragment newInstance(Bundle bundle) {
        UserTabFragment fragment = new UserTabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBackgroundColor(Color.WHITE);

        // The activity leaves arguments unset when it had no event, which leaves event null here.
        Bundle arguments = getArguments();
        if (arguments != null) {
            event = arguments.getParcelable("EVENT_TAG");
        }

        setProgressBar(View.VISIBLE);
        allVisitorsList = new ArrayList<>();
        friendVisitorsList = new ArrayList<>();
        fromCityVisitorsList = new ArrayList<>();
        favoriteVisitorsList = new ArrayList<>();

        // All four first pages are requested at offset 0 and may answer in any order; the success
        // listener sorts them by visitorsType.
        getVisitorsList(VISITORS_LINIT, offset, true, CheckInPeopleResponse.USERS.ALL.ordinal(), "");
        getVisitorsList(VISITORS_LINIT, offset, true, CheckInPeopleResponse.USERS.FRIEDS.ordinal(), "");
        getVisitorsList(VISITORS_LINIT, offset, true, CheckInPeopleResponse.USERS.FROM_REGION.ordinal(), "");
        getVisitorsList(VISITORS_LINIT, offset, true, CheckInPeopleResponse.USERS.FAVORITE.ordinal(), "");

        // Moved to 30 only after the requests were queued, since each already received 0 as its
        // argument.
        offset = offset + VISITORS_LINIT;
    }

    /**
     * The offset parameter shadows the field; the listeners capture isFirstPage, type and search
     * text so each reply can be routed to the right list or page.
     */
    private void getVisitorsList(int limit, int offset, boolean isFirstPage, final int visitorsType, final String searchText) {
        EventPeopleListJSONRequest jsObjRequest = new EventPeopleListJSONRequest(event.getEventId(), visitorsType, offset, limit, searchText, getSuccessListener(isFirstPage, visitorsType, searchText), getErrorListener(isFirstPage, visitorsType, searchText));
        RequestQueueUtil.addRequest(getActivity(), jsObjRequest);
    }

    /**
     * Advances the category's slot as soon as the request is queued, not on reply, so a failed
     * page is not requested again at the same offset.
     */
    public void updateVisitorsList(int visitorsType) {
        getVisitorsList(VISITORS_LINIT, offset + typeOffsets[visitorsType], false, visitorsType, "");
        typeOffsets[visitorsType] = typeOffsets[visitorsType] + VISITORS_LINIT;
    }

    /**
     * Always starts at offset 0 and leaves typeOffsets untouched; isFirstPage false sends the
     * reply to the visible page as search results.
     */
    public void searchVisitors(int visitorsType, String searchText) {
        getVisitorsList(VISITORS_LINIT, 0, false, visitorsType, searchText);
    }

    private Response.Listener<JSONArray> getSuccessListener(final boolean isFirstPage, final int visitorsType, final String searchText) {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The reply may arrive after the fragment is detached; it is dropped then rather
                // than touching views of a gone activity.
                if (getActivity() == null) {
                    return;
                }
                // The TypeToken keeps the generic element type so Gson builds
                // CheckInPeopleResponse objects instead of plain maps.
                List<CheckInPeopleResponse> result = GsonUtils.getGson().fromJson(response.toString(), new TypeToken<List<CheckInPeopleResponse>>() {
                }.getType());
                // Any type other than ALL, FRIEDS or FROM_REGION lands in the favorites list.
                if (isFirstPage) {
                    if (visitorsType == CheckInPeopleResponse.USERS.ALL.ordinal()) {
                        allVisitorsList = result;
                    } else if (visitorsType == CheckInPeopleResponse.USERS.FRIEDS.ordinal()) {
                        friendVisitorsList = result;
                    } else if (visitorsType == CheckInPeopleResponse.USERS.FROM_REGION.ordinal()) {
                        fromCityVisitorsList = result;
                    } else {
                        favoriteVisitorsList = result;
                    }
                    responseCount++;
                    checkResponse();
                } else {
                    // Empty search text marks a paging reply: an empty page is ignored, otherwise
                    // it is appended, but only if that category's tab is the one showing; replies
                    // for other tabs are dropped.
                    if (searchText.isEmpty()) {
                        if (result.size() == 0) {
                            return;
                        }
                        Fragment page = eventTabAdapter.getItem(visitorsType);
                        if (mViewPager.getCurrentItem() == visitorsType && page != null) {
                            ((EventUserListFragment) page).updateList(result);
                        }
                    } else {
                        Fragment page = eventTabAdapter.getItem(visitorsType);
                        if (mViewPager.getCurrentItem() == visitorsType && page != null) {
                            ((EventUserListFragment) page).setSearchVisitors(result);
                        }
                    }
                }
            }
        };
    }

    /**
     * init tab adapter when we have all data
     */
    private void checkResponse() {
        // Exactly four matches the four first-page requests from onViewCreated.
        if (responseCount == 4) {
            initTabAdapter();
        }
    }

    /**
     * The adapter uses the activity's fragment manager, which is how the activity's callbacks find
     * these pages; an offscreen limit of 3 keeps all four pages (current plus three) alive.
     */
    private void initTabAdapter() {
        List<Fragment> fragments = getFragments();
        eventTabAdapter = new EventTabsAdapter(getActivity().getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(eventTabAdapter);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setCurrentItem(0, true);
    }

    /**
     * A failed first page still counts toward the four, so the tabs appear with that category's
     * list left empty. A failed later page or search shows a snack bar on the visible page, given
     * the search text.
     */
    protected Response.ErrorListener getErrorListener(final boolean isFirstPage, final int visitorsType, final String searchText) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    if (error != null && error.getMessage() != null) {
                        Log.e(EventUserListFragment.class.getSimpleName(), error.getMessage());
                    }

                    if (isFirstPage) {
                        responseCount++;
                        checkResponse();
                    } else {
                        Fragment page = eventTabAdapter.getItem(visitorsType);
                        if (mViewPager.getCurrentItem() == visitorsType && page != null) {
                            ((EventUserListFragment) page).showSnackBar(searchText);
                        }

                    }
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to every page the adapter holds.
        int fragmentCount = eventTabAdapter.getCount();
        for (int i = 0; i < fragmentCount; i++) {
            Fragment fragment = eventTabAdapter.getItem(i);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The four tabs follow the same order as the pages built in getFragments.
     */
    @Override
    protected void initialiseTabHost() {
        addTab(mTabHost.newTabSpec("0").setIndicator(getActivity().getString(R.string.all_user_list)) /*of all*/);
        addTab(mTabHost.newTabSpec("1").setIndicator(getActivity().getString(R.string.friends_user_list)) /*of friends */);
        addTab(mTabHost.newTabSpec("2").setIndicator(getActivity().getString(R.string.region_user_list))/*of region*/);
        addTab(mTabHost.newTabSpec("3").setIndicator(getActivity().getString(R.string.favorite_user_list))/*of favorite*/);
    }

    /**
     * Returns an empty list when there is no event, which gives an empty pager. The first page
     * reuses this fragment's own arguments bundle, which already holds the event, and is the only
     * page given this fragment as its target.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<Fragment>();

        if (event != null) {
            Bundle arguments = getArguments();

            Fragment fragment = EventUserListFragment.newInstance(putEventToFragment(arguments, CheckInPeopleResponse.USERS.ALL.ordinal(), allVisitorsList));
            fragment.setTargetFragment(UserTabFragment.this, 0);
            fList.add(fragment);

            Bundle bundleFr = new Bundle();
            fList.add(EventUserListFragment.newInstance(putEventToFragment(bundleFr, CheckInPeopleResponse.USERS.FRIEDS.ordinal(), friendVisitorsList)));

            Bundle bundleReg = new Bundle();
            fList.add(EventUserListFragment.newInstance(putEventToFragment(bundleReg, CheckInPeopleResponse.USERS.FROM_REGION.ordinal(), fromCityVisitorsList)));

            Bundle bundleFavorite = new Bundle();
            fList.add(EventUserListFragment.newInstance(putEventToFragment(bundleFavorite, CheckInPeopleResponse.USERS.FAVORITE.ordinal(), favoriteVisitorsList)));
        }
        return fList;
    }

    /**
     * Stores the list under "all_users" as a Serializable by cast, along with the category ordinal
     * and the event; without an event only the ordinal is stored.
     */
    private Bundle putEventToFragment(Bundle bundle, int ordinal, List<CheckInPeopleResponse> peopleResponseArrayList) {
        if (event != null) {
            bundle.putSerializable("all_users", (Serializable) peopleResponseArrayList);
            bundle.putInt("USER_CHECKIN_TAG", ordinal);
            bundle.putParcelable("EVENT_TAG", event);
        } else {
            bundle.putInt("USER_CHECKIN_TAG", ordinal);
        }
        return bundle;
    }

    /**
     * Holds pre-built page instances; getItem returns the same instance each time, which lets the
     * listeners reach the live page by its position.
     */
    class EventTabsAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public EventTabsAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Switches the pager to the given tab with a smooth scroll.
     */
    @Override
    public void setCurrentVisibleTab(int position) {
        mViewPager.setCurrentItem(position, true);
    }
}
