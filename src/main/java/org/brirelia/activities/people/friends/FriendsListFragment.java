/*
 * Loads the user's friends from the server and shows them as a list sorted by name, or shows an
 * empty view when there are none. initView finds the list and empty views and starts loadFeed.
 * loadFeed's success listener parses the JSON with Gson into profiles and passes them to
 * updateList. updateList converts them, sorts them and hands them to a PeopleListAdapter in
 * members mode. Taps come back through onItemClick: a tap on the row opens the person's profile,
 * and a tap on the meeting button opens the meeting screen for that user.
 */
package org.brirelia.activities.people.friends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.brirelia.R;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.meeting.MeetingActivityNew;
import org.brirelia.activities.people.friends.adapters.PeopleListAdapter;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.core.BaseFragment;
import org.brirelia.core.api.JSONArrayRequest;
import org.brirelia.profile.model.Profile;
import org.brirelia.utils.ConvertToProfile;
import org.brirelia.utils.GsonUtils;
import org.brirelia.web.params.RestUrls;

public class FriendsListFragment extends BaseFragment implements PeopleListAdapter.OnItemClickListener {

    private static final int FEED_LIMIT = 20;

    private static final long MILLIS = 1000L;

    private RecyclerView listView;

    private View emptyView;

    private PeopleListAdapter bookListAdapter;

    private List<Profile> profiles;

    public static FriendsListFragment newInstance() {
        return new FriendsListFragment();
    }

    public FriendsListFragment newInstance(final Bundle arguments) {
        FriendsListFragment fragment = new FriendsListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_my_friends_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // getView() is null before the layout is attached, and then nothing is bound and no
        // request is sent.
        if (getView() != null) {
            listView = (RecyclerView) getView().findViewById(R.id.friends_list);
            emptyView = getView().findViewById(R.id.emptyView);
            loadFeed();
        }
    }

    private void openUserProfile(String id) {
        Intent intent = new Intent(getActivity(), ProfileFragmentActivity.class);
        intent.putExtra("key_profile_id", id);
        intent.putExtra("profile_id", id);
        intent.putExtra("key_meeting", true);
        startActivity(intent);
    }

    private void loadFeed() {
        showLoading(true);
        // The request has no body. On success the listener replaces the profiles field with the
        // parsed list, and failures go to the base fragment's error listener.
        JSONArrayRequest request = new JSONArrayRequest(RestUrls.FRIENDS, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("JSONArrayRequest", "response : " + response);
                        // The anonymous TypeToken subclass keeps the generic List<Profile> type,
                        // so Gson builds Profile elements rather than generic maps.
                        Type type = new TypeToken<List<Profile>>() {
                        }.getType();
                        profiles = GsonUtils.getGson().fromJson(response.toString(), type);
                        updateList(profiles);
                    }
                }, getErrorListener());
        requestQueue.add(request);
    }

    /**
     * The loading indicator is hidden on both branches. A null or empty list only shows emptyView
     * and leaves any earlier adapter attached to the list.
     */
    private void updateList(final List<Profile> bookList) {
        showLoading(false);
        if (bookList != null && bookList.size() > 0) {
            listView.setLayoutManager(new LinearLayoutManager(getActivity()));

            new ArrayList<>();
            // Rows are the converted CheckInPeopleResponse items, sorted before the adapter sees
            // them because the adapter's header letters assume neighbouring items share a first
            // letter.
            List<CheckInPeopleResponse> peopleBookVO = ConvertToProfile.getProfile(bookList);
            peopleBookVO = sortCollection(peopleBookVO);

            // The adapter runs in members mode, not visitors mode, with no favorite listener.
            // Members mode hides the star anyway, so favorite taps never matter here.
            bookListAdapter = new PeopleListAdapter(getActivity(), peopleBookVO, null, true, false);
            bookListAdapter.setOnItemClickListener(this);
            listView.setAdapter(bookListAdapter);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(CheckInPeopleResponse bookPeopleVO, boolean isMeeting) {
        if (!isMeeting) {
            if (bookPeopleVO != null && bookPeopleVO.getUserId() == 0) {
                Toast.makeText(getActivity(), R.string.user_have_not_profile, Toast.LENGTH_SHORT).show();
            } else if (bookPeopleVO != null) {
                openUserProfile(String.valueOf(bookPeopleVO.getUserId()));
            }
        } else if (bookPeopleVO != null) {
            openTimePlan(bookPeopleVO);
        }
    }

    private void openTimePlan(CheckInPeopleResponse profile) {
        Intent intent = new Intent(getActivity(), MeetingActivityNew.class);
        intent.putExtra("key_user_id", String.valueOf(profile.getUserId()));
        startActivity(intent);
    }

    /**
     * Sorts the given list in place and returns the same list object, so the caller's list is
     * reordered too.
     */
    private List<CheckInPeopleResponse> sortCollection(List<CheckInPeopleResponse> peopleBookVO) {
        Collections.sort(peopleBookVO, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                CheckInPeopleResponse lhsStr = (CheckInPeopleResponse) lhs;
                CheckInPeopleResponse rhsStr = (CheckInPeopleResponse) rhs;

                if ("KIOF".equals("MoneyFestClub")) {
                    if (!TextUtils.isEmpty(lhsStr.getLastName().toString())) {
                        return lhsStr.getLastName().trim().compareToIgnoreCase(rhsStr.getLastName().trim());
                    }
                }
                // Trimmed getNameAll values are compared ignoring case, so "anna" sorts before
                // "Boris" and "Alex" ties with " alex".
                return lhsStr.getNameAll().trim().compareToIgnoreCase(rhsStr.getNameAll().trim());
            }
        });
        return peopleBookVO;
    }
}
