/*
 * Shows one tab of the people at an event: all of them, friends, favourites or people from the
 * user's region, chosen by an int type in the fragment arguments. initView reads the type and the
 * event, builds the RecyclerView and adapter, then loadUserList filters the full list passed under
 * ALL_USERS_LIST and either fills the adapter or shows an empty view. The host activity is cast to
 * four callback interfaces in onAttach and is asked for more pages, searches, progress hiding and
 * tab refreshes; it hands pages back through updateList and search results through
 * setSearchVisitors. mVisitorList keeps the loaded list so that closing a search can restore it.
 * The empty views offer sharing the event on social networks or picking a home city, and favourite
 * taps become network requests whose responses update the item.
 */
package org.brirelia.activities.event.fragment.tab;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Session;
import com.google.android.gms.plus.PlusShare;
import com.perm.kate.api.Api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.event.api.EventPeopleListJSONRequest;
import org.brirelia.activities.event.api.FavoriteRequest;
import org.brirelia.activities.event.async.SaveProfileTask;
import org.brirelia.activities.event.async.SendProfileTask;
import org.brirelia.activities.event.fragment.BaseFragment;
import org.brirelia.activities.event.fragment.entity.City;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.interfaces.EndlessRecyclerOnScrollListener;
import org.brirelia.activities.event.fragment.interfaces.EventRefreshTabListener;
import org.brirelia.activities.login.api.FacebookSocial;
import org.brirelia.activities.meeting.TimePlanActivity;
import org.brirelia.activities.people.friends.adapters.PeopleListAdapter;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.transport.SearchCitiesEditView;
import org.brirelia.utils.L;
import org.brirelia.utils.SystemUtils;
import org.brirelia.vkontakte.Account;
import org.brirelia.vkontakte.LoginActivity;

/**
 * Adapter item clicks, favourite taps and empty-view button clicks all come back to this one
 * object through the implemented interfaces.
 */
public class EventUserListFragment extends BaseFragment implements EventRefreshTabListener,View.OnClickListener, PeopleListAdapter.OnFavoriteChangeListener, PeopleListAdapter.OnItemClickListener {

    /**
     * The host puts the full serializable list of event people under this argument key, and every
     * tab type builds its list by filtering that one list.
     */
    public static final String ALL_USERS_LIST = "all_users";
    private RecyclerView userRecyclerView;
    private PeopleListAdapter peopleListAdapter;
    private FrameLayout parentEmptyView;
    /**
     * Ordinal of CheckInPeopleResponse.USERS, or -1 when the argument is missing or unreadable; it
     * picks the filter and is passed on to the scroll listener and the search callback.
     */
    private int type;
    private Event event;
    private FacebookSocial facebookSocial;
    private Account account = new Account();
    private View emptyView;
    private Api api;
    private SearchCitiesEditView citiesEditView;
    protected View mView;
    /**
     * mListener, mSearchListener and mShowProgressbar are dereferenced without null checks, so the
     * host is expected to implement their interfaces.
     */
    private OnFragmentUpdateDataListener mListener;
    private OnFragmentSearchVisitors mSearchListener;
    private OnShowProgressBar mShowProgressbar;
    private OnTabRefreshListener mOnTabRefreshListener;
    /**
     * The list currently shown outside of search; updateList appends pages to it.
     */
    private List<CheckInPeopleResponse> mVisitorList;
    private EndlessRecyclerOnScrollListener scrollListener;
    /**
     * Set from the event only when it has people; otherwise it stays 0 and is still sent as the
     * event_id extra.
     */
    private long eventId=0;
    /**
     * isVK and isFaceBook are raised just before a login or share screen starts, so
     * onActivityResult knows which service the result belongs to. Each is cleared when its result
     * is handled.
     */
    private boolean isVK = false;
    private boolean isFaceBook = false;
    private boolean isTwitter = false;


    public EventUserListFragment() {
        // Required empty public constructor
    }

    public static EventUserListFragment newInstance() {
        return new EventUserListFragment();
    }

    /**
     * Expected arguments are USER_CHECKIN_TAG, EVENT_TAG and ALL_USERS_LIST; without a bundle the
     * type stays 0.
     */
    public static EventUserListFragment newInstance(Bundle param) {
        EventUserListFragment fragment = new EventUserListFragment();
        fragment.setArguments(param);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // All four listeners are taken only when the host implements OnTabRefreshListener, and
        // then the other three casts throw ClassCastException unless the host implements those
        // interfaces too. A host that implements none leaves all four null.
        if (context instanceof OnTabRefreshListener) {
            mOnTabRefreshListener = (OnTabRefreshListener) context;
            mListener = (OnFragmentUpdateDataListener) context;
            mSearchListener = (OnFragmentSearchVisitors) context;
            mShowProgressbar = (OnShowProgressBar) context;

        }
    }

    /**
     * Opens the Facebook session and restores the saved VK account so Api starts with the stored
     * token; shareViaVK replaces it after a fresh login.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        facebookSocial = new FacebookSocial(getActivity());
        facebookSocial.openSession(savedInstanceState);
        account.restore(getActivity());
        api = new Api(account.access_token, "YOUR_VK_APP_ID");
    }

    @Override
    protected int getContentView() {
        return R.layout.event_user_list_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Bundle b = getArguments();
        mView=getView();
        try {
            if (b != null) {
                // getInt returns the -1 default when the key is absent, and -1 skips loading
                // below.
                type = b.getInt("USER_CHECKIN_TAG", -1);
            }
        }catch (RuntimeException e){
            Log.d(EventUserListFragment.class.getSimpleName(),e.toString());
            type=-1;
        }
        try {
            if (b != null && b.containsKey("EVENT_TAG")) {
                event = (Event) b.getParcelable("EVENT_TAG");
            }
        } catch (RuntimeException e) {
            L.e(e.toString());
            return;
        }
        initListView();
        // The list stays hidden until checkForUpdateUserList has a non-empty result to show.
        userRecyclerView.setVisibility(View.GONE);
        Log.v("USER_CHECKIN_TAG", type + "");
        if (type != -1) {
            loadUserList();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The host progress bar is hidden each time this fragment's menu is created.
        mShowProgressbar.OnShowProgressBar(View.GONE);
        inflater.inflate(R.menu.menu_search_view, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        EditText searchViewText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchViewText.setTextColor(getResources().getColor(R.color.white));
        searchView.setOnQueryTextListener(onQueryTextListener);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search puts back the unfiltered list. It passes a fresh copy rather
                // than mVisitorList itself. Nothing is restored if no list has loaded yet.
                if(mVisitorList!=null) {
                    List<CheckInPeopleResponse> checkInPeopleResponses = new ArrayList<CheckInPeopleResponse>(mVisitorList);
                    peopleListAdapter.addItems(checkInPeopleResponses);
                }
                return false;
            }
        });
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
    }

    private void initListView() {
        // The adapter starts with no items. The endless scroll listener asks the host for the next
        // page of the current tab type through mListener and shows or hides the adapter's loading
        // row.
        userRecyclerView = (RecyclerView) getView().findViewById(R.id.event_people_list);
        parentEmptyView = (FrameLayout) getView().findViewById(R.id.event_people_empty_view);
        userRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        peopleListAdapter = new PeopleListAdapter(getActivity(), null, this, false, true);
        peopleListAdapter.setOnItemClickListener(this);
        userRecyclerView.setAdapter(peopleListAdapter);
        scrollListener = new EndlessRecyclerOnScrollListener() {
            @Override
            public void showUpdateProgress(int goneOrVisible) {
                ((PeopleListAdapter) userRecyclerView.getAdapter()).showUpdateProgress(goneOrVisible);
            }

            @Override
            public void onLoadMore(int visitorsType) {
                mListener.OnFragmentUpdateDataListener(visitorsType);
            }
        };
        scrollListener.setVisitorsType(type);
        userRecyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Appends a page fetched by the host to mVisitorList and gives the whole accumulated list to
     * the adapter. mVisitorList must already have been set by updateUserList.
     */
    public void updateList(List<CheckInPeopleResponse> updateList) {
        mVisitorList.addAll(updateList);
        ((PeopleListAdapter) userRecyclerView.getAdapter()).showUpdateProgress(View.GONE);
        peopleListAdapter.addItems(mVisitorList);
        // A page with fewer than 30 items marks the last page. For example, a page of 12 stops
        // further loads, while a full page of 30 lets the listener ask for another.
        scrollListener.setLoading(true);
        if(updateList.size()==0 || updateList.size()<30){
            scrollListener.setLastPage(true);
        }
    }

    /**
     * The message is the user string, then the searched item, then the not-found string. mView is
     * set in initView, so this must not be called before it.
     */
    public void showSnackBar(String item) {
        Snackbar snack = Snackbar.make(mView, getString(R.string.user) + item + getString(R.string.not_found), Snackbar.LENGTH_SHORT);
        View view = snack.getView();
        TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color.white));
        view.setBackgroundColor(getResources().getColor(R.color.main_app_color));
        snack.show();
    }

    /**
     * Search results go straight to the adapter and leave mVisitorList alone, which lets the
     * search close listener restore the full list.
     */
    public void setSearchVisitors(List<CheckInPeopleResponse> updateList) {
        peopleListAdapter.addItems(updateList);
    }


    /**
     * The friends tab shows share buttons only when the profile has a city. Every other case gets
     * the city picker, for example the region tab, or the friends tab when the profile has no
     * city.
     */
    private void initEmptyView() {
        parentEmptyView.removeAllViews();
        if (isProfileCityPresent() && type == CheckInPeopleResponse.USERS.FRIEDS.ordinal()) {
            emptyView = initFriendsShareView();
            parentEmptyView.addView(emptyView);
        } else {
            emptyView = initSearchMyRegionView();
            parentEmptyView.addView(emptyView);
        }
    }

    private View initFriendsShareView() {
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.my_friends_event_emptyview, null);
        emptyView.findViewById(R.id.imageButtonFacebook).setOnClickListener(this);
        emptyView.findViewById(R.id.imageButtonGPlus).setOnClickListener(this);
        emptyView.findViewById(R.id.imageButtonVk).setOnClickListener(this);
        emptyView.findViewById(R.id.imageButtonTwitter).setOnClickListener(this);
        return emptyView;
    }

    private View initSearchMyRegionView() {
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.my_region_event_emptyview, null);
        emptyView.findViewById(R.id.acceptCityButton).setOnClickListener(this);
        citiesEditView = (SearchCitiesEditView) emptyView.findViewById(R.id.citiesEditView);
        return emptyView;
    }

    private boolean isProfileCityPresent() {
        // True only when the profile proxy has a profile with a non-empty city name.
        ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        Profile profile = proxy.getProfile();
        return profile != null && !TextUtils.isEmpty(profile.getCity());
    }

    /**
     * Does nothing when there is no event, or when the arguments lack ALL_USERS_LIST. An event
     * with zero total people calls setCurrent(0) instead of filtering.
     */
    private void loadUserList() {
        if (event != null) {
            if(event.getTotalPeople()>0) {
                eventId=event.getEventId();
                Log.e(EventPeopleListJSONRequest.class.getSimpleName(),String.valueOf(eventId));
                Log.e(EventPeopleListJSONRequest.class.getSimpleName(), "type : " + type);
                if (getArguments().containsKey(ALL_USERS_LIST)) {
                    ArrayList<CheckInPeopleResponse> list = (ArrayList<CheckInPeopleResponse>) getArguments().getSerializable(ALL_USERS_LIST);
                    // The four checks are independent, and a type matches at most one ordinal. The
                    // ALL and FAVORITE tabs never build an empty view, so an empty result just
                    // hides the list. The FRIENDS and FROM_REGION tabs build one when their filter
                    // finds nobody.
                    if (type == CheckInPeopleResponse.USERS.ALL.ordinal()) {
                        checkForUpdateUserList(list, type);
                    }
                    if (type == CheckInPeopleResponse.USERS.FRIEDS.ordinal()) {
                        List<CheckInPeopleResponse> result = getFriends(list);
                        if (result.size() == 0) {
                            initEmptyView();

                        } else {
                            checkForUpdateUserList(result, type);
                        }
                    }
                    if (type == CheckInPeopleResponse.USERS.FAVORITE.ordinal()) {
                        checkForUpdateUserList(getFavorite(list), type);
                    }
                    if (type == CheckInPeopleResponse.USERS.FROM_REGION.ordinal()) {
                        List<CheckInPeopleResponse> result = getPeoplesFromMyRegion(list);
                        if (result.size() == 0) {
                            initEmptyView();
                        } else {
                            checkForUpdateUserList(result, type);
                        }
                    }
                }
            }else{
                setCurrent(0);
            }
        }
    }

    /**
     * Keeps only entries whose friend flag equals 1, in their original order, in a new list.
     */
    List<CheckInPeopleResponse> getFriends(List<CheckInPeopleResponse> checkInPeopleResponseList) {
        List<CheckInPeopleResponse> friends = new ArrayList<CheckInPeopleResponse>();
        for (CheckInPeopleResponse checkInPeople : checkInPeopleResponseList) {
            if (checkInPeople.getFriend() == 1) {
                friends.add(checkInPeople);
            }
        }
        return friends;
    }

    /**
     * Keeps only entries whose favourite flag equals 1, in a new list.
     */
    List<CheckInPeopleResponse> getFavorite(final List<CheckInPeopleResponse> checkInPeopleResponseList) {
        List<CheckInPeopleResponse> favorites = new ArrayList<CheckInPeopleResponse>();
        for (CheckInPeopleResponse checkInPeople : checkInPeopleResponseList) {
            if (checkInPeople.getFavorite() == 1) {
                favorites.add(checkInPeople);
            }
        }
        return favorites;
    }

    /**
     * The city id comes from preferences. When it is 0 it falls back to the profile's city id, but
     * only if the profile has a city name. For example, preference 0 and profile city id 5 keep
     * only people with city id 5. If both give 0, people with city id 0 are kept.
     */
    List<CheckInPeopleResponse> getPeoplesFromMyRegion(List<CheckInPeopleResponse> checkInPeopleResponseList) {
        List<CheckInPeopleResponse> myRegion = new ArrayList<CheckInPeopleResponse>();
        long city = UserPreferences.getCurrentCityId();
        if (city == 0) {
            ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            Profile profile = proxy.getProfile();
            if (profile != null && profile.getCity() != null) {
                city = profile.getCityId();
            }
        }

        for (CheckInPeopleResponse checkInPeople : checkInPeopleResponseList) {
            if (checkInPeople.getCityId() == city) {
                myRegion.add(checkInPeople);
            }
        }
        return myRegion;
    }

    /**
     * A non-empty result clears the empty-view container, fills the adapter and shows the list. An
     * empty one still sets mVisitorList to an empty list, so later pages from updateList have a
     * list to append to, then clears the adapter and hides the list.
     */
    private void checkForUpdateUserList(final List<CheckInPeopleResponse> result, final int type) {
        if (result.size() != 0) {
            parentEmptyView.removeAllViews();
            updateUserList(result);
            userRecyclerView.setVisibility(View.VISIBLE);

        } else {
            mVisitorList = new ArrayList<CheckInPeopleResponse>(result);
            peopleListAdapter.addItems(result);
            userRecyclerView.setVisibility(View.GONE);
        }
    }

    private void updateUserList(List<CheckInPeopleResponse> result) {
        // Returns when the fragment is detached, since the views and empty view are tied to an
        // activity.
        if (getActivity() == null) return;
        if (result == null || result.size() == 0) {
            userRecyclerView.setVisibility(View.GONE);
            // The stored emptyView is added only when the container holds nothing, so it is never
            // added twice.
            if (parentEmptyView.getChildCount() == 0)
                parentEmptyView.addView(emptyView);
        } else {
            // mVisitorList gets its own copy, so pages appended later do not change the list the
            // caller passed in.
            mVisitorList = new ArrayList<CheckInPeopleResponse>(result);
            peopleListAdapter.addItems(result);
        }
    }

    private void openUserProfile(String userId) {
        // The user id is sent under two keys. The event map, times and id are added only when
        // there is an event, and tables only when they are non-null.
        Intent intent = new Intent(getActivity(), ProfileFragmentActivity.class);
        intent.putExtra("key_profile_id", userId);
        intent.putExtra("profile_id", userId);
        intent.putExtra("key_meeting", true);
        if (event != null) {
            intent.putExtra("map_tag", event.getMap());
            if (event.getTables() != null)
                intent.putExtra("table_key", event.getTables());
            intent.putExtra("EVENT_START_TIME", event.getStartDate());
            intent.putExtra("EVENT_END_TIME",event.getEndDate());
            intent.putExtra("event_id", eventId);
        }
        startActivity(intent);
    }

    @Override
    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are only logged, and only while attached and when the error carries a
                // message.
                if (getActivity() == null || volleyError == null || volleyError.getMessage() == null)
                    return;
                Log.e(EventUserListFragment.class.getSimpleName(), volleyError.getMessage());
            }
        };
    }



    @Override
    public void refreshTab() {
        loadUserList();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButtonFacebook:
                // Each share button catches and logs a NullPointerException, so a failure in share
                // setup does not crash the click.
                try {
                    executeFacebookLogic(event);
                } catch (NullPointerException e) {
                    Log.d(EventUserListFragment.class.getSimpleName(), e.toString());
                }
                break;
            case R.id.imageButtonGPlus:
                try {
                    executeGPlusLogic(event);
                } catch (NullPointerException e) {
                    Log.d(EventUserListFragment.class.getSimpleName(), e.toString());
                }
                break;
            case R.id.imageButtonVk:
                try {
                    executeVkLogic(event);
                } catch (NullPointerException e) {
                    Log.d(EventUserListFragment.class.getSimpleName(), e.toString());
                }
                break;
            case R.id.imageButtonTwitter:
                try {
                    executeTwitterLogic(event);
                } catch (NullPointerException e) {
                    Log.d(EventUserListFragment.class.getSimpleName(), e.toString());
                }
                break;
            case R.id.acceptCityButton: {
                // The city button acts only once the picker holds a chosen city.
                City city = citiesEditView.getCity();
                if (city != null) {
                    acceptCity(city);
                }
            }
            break;
        }
    }

    private void executeTwitterLogic(Event event) {
        if (event != null) {
            try {
                // Builds a tweet intent URL with the event name and page URL, both URL-encoded as
                // UTF-8.
                Uri uri = Uri.parse(String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                        URLEncoder.encode(event.getName(), "UTF-8"), URLEncoder.encode(event.getPageUrl(), "UTF-8")));
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(i, 0);
                // Among the activities that can open the URL, one whose package starts with
                // com.twitter is pinned as the target; with several matches the last wins. With
                // none, the intent goes to any viewer.
                for (ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                        i.setPackage(info.activityInfo.packageName);
                    }
                }
                startActivity(i);
            } catch (UnsupportedEncodingException e) {
                makeMessage("Can't send a tweet");
            }
        }
    }

    private void makeMessage(final String msg) {
        // Skipped when the fragment is not added, since getActivity would then be null.
        if (isAdded()) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A Facebook result is passed to both the SDK session and FacebookSocial so the login and
        // share can finish. A VK login result goes to shareViaVK. The G+ share is started with no
        // flag, so its result is not handled here.
        if (isFaceBook) {
            isFaceBook = false;
            Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
            facebookSocial.onActivityResult(requestCode, resultCode, data);
        }
        if (isVK) {
            shareViaVK(data);
        }
    }

    private void shareViaVK(Intent data) {
        // The flag is cleared first, so a cancelled login with null data is not routed here again.
        this.isVK = false;
        if (data != null) {
            Bundle eventBndl, dataExtras;
            // The event is read from the host activity's intent extras rather than from this
            // fragment's event field, and the post happens only if the login result carries a
            // token.
            eventBndl = getActivity().getIntent().getExtras();
            dataExtras = data.getExtras();
            if (eventBndl != null && eventBndl.containsKey("EVENT_TAG") && dataExtras != null && dataExtras.containsKey("token")) {
                Event event = eventBndl.getParcelable("EVENT_TAG");
                if (event != null) {
                    Log.v("USER-AUTH", event.getName() + "\n" + event.getLogoBigUrl() + "\n" + event.getPageUrl());
                    String token = data.getExtras().getString("token");
                    // Bundle.getLong returns 0 when user_id is missing.
                    long user_id = data.getExtras().getLong("user_id");
                    api = new Api(token, "YOUR_VK_APP_ID");
                    createVKWallPost(event, user_id);
                }
            }
        }
    }


    private void createVKWallPost(final Event event, final long user_id) {
        // The wall post runs on a new thread because Android does not allow network calls on the
        // main thread. Failures are only printed.
        new Thread() {
            public void run() {
                try {
                    List<String> list = new ArrayList<>();
                    // The post attaches the event page URL, or the big logo URL when the page URL
                    // is empty.
                    if (!TextUtils.isEmpty(event.getPageUrl())) {
                        list.add(event.getPageUrl());
                    } else {
                        list.add(event.getLogoBigUrl());
                    }
                    api.createWallPost(user_id, event.getName(), list, null, false, false, false, null, null, null, null);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void executeFacebookLogic(Event event) throws NullPointerException {
        // The flag is set even when the event is null, so a later activity result is still sent to
        // the Facebook session.
        isFaceBook = true;
        if (event != null) {
            facebookSocial.share(event.getName(), event.getPageUrl(), null, event.getShortDescription(), "");
        }
    }


    private void executeGPlusLogic(Event event) throws NullPointerException {
        if (event != null) {
            Intent shareIntent = new PlusShare.Builder(getActivity())
                    .setType("text/plain")
                    .setText(event.getName())
                    .setContentUrl(Uri.parse(event.getPageUrl()))
                    .getIntent();
            // Request code 0 is not used by onActivityResult.
            startActivityForResult(shareIntent, 0);
        }
    }


    /**
     * Only starts the VK login under request code 7. The event to share is read back later in
     * shareViaVK, and the event parameter is not used here.
     */
    private void executeVkLogic(Event event) {
        isVK = true;
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, 7);
    }


    private void acceptCity(final City city) {
        // Saves the city, sends the profile with the keyboard hidden, reloads the list and swaps
        // the city picker for the share view. The two tasks run asynchronously and are not waited
        // on.
        new SaveProfileTask().execute(city);
        sendProfile();
        loadUserList();
        parentEmptyView.removeView(emptyView);
        emptyView = initFriendsShareView();
        parentEmptyView.addView(emptyView);
        parentEmptyView.requestLayout();

    }

    private void sendProfile() {
        SystemUtils.hideKeyboard(getView());
        new SendProfileTask().execute();
    }

    @Override
    public void onFavoriteChange(final CheckInPeopleResponse people) {
        // A POST marks the person as a favourite, and a DELETE is sent when they already are
        // one. For example, a person with favourite 1 is sent DELETE, and on success
        // FavoriteResponse sets their flag to 0.
        int iFavourite = Request.Method.POST;
        if (1 == people.getFavorite()) {
            iFavourite = Request.Method.DELETE;
        }
        FavoriteRequest favoriteRequest = new FavoriteRequest(iFavourite, people.getUserId(),
                new FavoriteResponse(iFavourite, people), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.e("Error favorite change");

            }
        });
        // The adapter is left as it is until FavoriteResponse reports success, and a failure is
        // only logged.
        RequestQueueUtil.addRequest(getActivity(), favoriteRequest);

    }


    @Override
    public void onItemClick(CheckInPeopleResponse people, boolean activity) {
        // A false activity flag opens the person's profile, where user id 0 means there is no
        // profile and a toast is shown instead. A true flag opens the person's time plan. A null
        // person is ignored either way.
        if (!activity) {
            if (people != null && people.getUserId() == 0) {
                Toast.makeText(getActivity(), R.string.user_have_not_profile, Toast.LENGTH_SHORT).show();
            } else if (people != null) {
                openUserProfile(people.getUserId() + "");
            }
        } else {
            if (people != null) {
                openTimePlan(people);
            }
        }
    }

    private void openTimePlan(CheckInPeopleResponse people) {
        // Times are added only when both start and end are non-zero. The screen starts only when
        // there is an event.
        Intent intent = new Intent(getActivity(), TimePlanActivity.class);
        intent.putExtra("key_user_id", String.valueOf(people.getUserId()));
        if (event != null) {
            if (event.getMap() != null) {
                intent.putExtra("map_tag", event.getMap());
            }
            if (event.getEndDate() != 0 && event.getStartDate() != 0) {
                intent.putExtra("EVENT_START_TIME", event.getStartDate());
                intent.putExtra("EVENT_END_TIME", event.getEndDate());
            }

            intent.putExtra("table_key", event.getTables());
            intent.putExtra("event_id", eventId);
            startActivity(intent);
        }
    }


    /**
     * Confirms a favourite toggle. POST sets the flag to 1, and any other method clears it to
     * 0. The list is then redrawn and the host tab is asked to refresh, so the other tabs pick up
     * the change.
     */
    private class FavoriteResponse implements Response.Listener<JSONObject> {

        /**
         * The HTTP method that was sent decides the new favourite flag.
         */
        private int mMethod;
        private CheckInPeopleResponse mPeople;

        FavoriteResponse(int method, CheckInPeopleResponse people) {
            this.mMethod = method;
            this.mPeople = people;
        }

        @Override
        public void onResponse(JSONObject jsonObject) {
            if (mMethod == Request.Method.POST) {
                mPeople.setFavorite(1);
            } else {
                mPeople.setFavorite(0);
            }
            peopleListAdapter.notifyDataSetChanged();
            if (mOnTabRefreshListener != null)
                mOnTabRefreshListener.tabRefresh();
        }
    }

    /**
     * Only queries longer than two characters are searched. They are trimmed and forwarded to the
     * host with the tab type. For example, "ab" is ignored, while "   x" passes the length check
     * and is sent as "x".
     */
    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (!TextUtils.isEmpty(newText) && newText.length() > 2) {
                newText = newText.trim();
                if (peopleListAdapter != null && !TextUtils.isEmpty(newText)) {
                    mSearchListener.OnFragmentSearchVisitors(type, newText);
                }
                // Returning true marks a long query as handled; shorter ones return false and
                // nothing is sent.
                return true;
            }
            return false;
        }
    };

    /**
     * Implemented by the host so a favourite change can refresh its tabs.
     */
    public interface OnTabRefreshListener {
        void tabRefresh();
    }

    /**
     * Asks the host for the next page of the given tab type.
     */
    public interface OnFragmentUpdateDataListener {
        void OnFragmentUpdateDataListener(int visitorsType);
    }

    /**
     * Asks the host to search the given tab type for the text.
     */
    public interface OnFragmentSearchVisitors {
        void OnFragmentSearchVisitors(int type, final String search);
    }

    /**
     * Takes a View visibility constant for the host's progress bar.
     */
    public interface OnShowProgressBar {
        void OnShowProgressBar(int hideOrShow);
    }

}
