/*
 * Shows a paged activity feed in a list and opens detail screens for tapped items. `initView` sets
 * up a bottom lazy-loading controller and fetches the first page using the current time in seconds
 * as the cursor. Each response is parsed with Gson into `Feed` objects. The first page creates the
 * adapter; later pages are appended. Each further page is requested with the last item's date as
 * the cursor, until a page comes back shorter than `FEED_LIMIT`. Event taps fetch the full event
 * before opening it, hotel taps open directly, and avatar taps come back through
 * `onClickUserProfile`.
 */
package org.brirelia.feed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.activities.event.api.EventFullJSONRequest;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.core.BaseListFragment;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.core.api.JSONArrayRequest;
import org.brirelia.feed.entities.Feed;
import org.brirelia.hotels.HotelDetailsActivity;
import org.brirelia.utils.GsonUtils;
import org.brirelia.web.params.RestUrls;

/**
 * Implements the adapter's profile-click callback so `updateList` can register this fragment as
 * the listener.
 */
public class FeedsFragment extends BaseListFragment implements FeedsAdapter.OnClickUserProfileListener {

    /**
     * Created in `initView` and used inside every feed response, so `initView` must run before any
     * `loadFeed` response arrives.
     */
    private LazyLoadingListController loadingController;
    /**
     * Stays null until the first page arrives; `loadMore` and `updateList` treat null as "no page
     * loaded yet".
     */
    private FeedsAdapter adapter;

    /**
     * Serves as both the requested page size and the end-of-feed test: a reply of 20 items is less
     * than 33, so loading more is switched off.
     */
    private static final int FEED_LIMIT = 33;

    public static FeedsFragment newInstance() {
        return new FeedsFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing after the super call removes every item added so far, so this fragment shows no
        // option items even though it opts into the menu callback.
        menu.clear();
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        super.onItemClick(view, position, id);
        // The row id, not a field of the feed, is used as the event or hotel id; the `Feed` object
        // only supplies the hotel title and is passed to the train and plane handlers.
        Feed feed = adapter.getItem(position);
        switch (adapter.getItemType(position)) {
            case EVENT:
                // Events need their full data from the server before the details screen can open.
                loadEvent(id);
                break;
            case HOTEL:
                openHotel(id, feed);
                break;
            case TRAIN:
                openTrain(feed);
                break;
            case PLANE:
                openPlane(feed);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.initView(savedInstanceState);
        listView.setBackgroundColor(Color.WHITE);
        loadingController = new LazyLoadingListController(listView, LazyLoadingListController.LoadingType.BOTTOM);
        loadingController.setLoadMoreListener(new LazyLoadingListController.LoadMoreListener() {
            @Override
            public void loadMore() {
                long timestamp;
                if (adapter != null) {
                    // The adapter date is divided by 1000 to match the seconds used for the first
                    // request; for example, 5,000,999 becomes 5,000.
                    timestamp = adapter.getLastItemDate();
                    loadFeed(timestamp / 1000);
                } else {
                    // Before any page has loaded, paging restarts from the current time.
                    timestamp = System.currentTimeMillis() / 1000;
                    loadFeed(timestamp);
                }
            }
        });
        loadFeed(System.currentTimeMillis() / 1000);
    }

    private void openHotel(long id, Feed feed) {
        Intent intent = new Intent(getActivity(), HotelDetailsActivity.class);
        // The hotel screen gets the row id as `hotelId` and the action title as its `name`.
        intent.putExtra("hotelId", id);
        intent.putExtra("name", feed.getAction().getTitle());
        startActivity(intent);
    }

    private void openTrain(Feed feed) {

    }

    private void openPlane(Feed feed) {

    }

    private void loadEvent(long id) {
        // `progressDialog` is shared with the base class; it is dismissed either by the success
        // listener or by `getErrorListener`.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.show();
        EventFullJSONRequest eventJSObjRequest = new EventFullJSONRequest(id,
                new VolleySuccessListener<Event, JSONObject>() {
                    @Override
                    public void onResult(Event response) {
                        progressDialog.dismiss();
                        openEvent(response);
                    }
                }, getErrorListener());
        // This uses the shared requestQueue, as loadFeed does.
        requestQueue.add(eventJSObjRequest);
    }

    @Override
    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Feed loads never create a dialog, so the field may still be null when a feed
                // request fails.
                if (FeedsFragment.this.progressDialog != null) {
                    FeedsFragment.this.progressDialog.dismiss();
                }
                // A failure shows both the base-class error message and a short "no results"
                // toast.
                showMessage(getErrorMessage(error));
                Toast.makeText(FeedsFragment.this.getContext(), getResources().getString(R.string.no_results),
                        Toast.LENGTH_SHORT).show();
            }
        };
    }

    private void openEvent(Event event) {
        Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
        Bundle bundle = new Bundle();
        // The event travels twice: as a Parcelable inside a nested bundle under `event_bundle`,
        // and by id under `EVENT_ID_TAG`.
        bundle.putParcelable("KEY_EVENT", event);
        intent.putExtra("EVENT_ID_TAG", event.getId());
        intent.putExtra("event_bundle", bundle);
        startActivity(intent);
    }

    private void loadFeed(long timestamp) {
        Log.e(getTag(), "loadFeed timestamp : " + timestamp);
        showLoading(true);
        JSONArrayRequest request = new JSONArrayRequest(
                getUrl(timestamp),
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("JSONArrayRequest", "response : " + response);
                        // Turns off the fragment-level loading state before parsing, so it is
                        // cleared even when the page is empty.
                        showLoading(false);
                        // The anonymous `TypeToken` subclass keeps the generic `List<Feed>` type
                        // for Gson.
                        Type listType = new TypeToken<List<Feed>>() {
                        }.getType();
                        List<Feed> feeds = GsonUtils.getGson().fromJson(
                                response.toString(), listType
                        );
                        if (feeds.size() < FEED_LIMIT) {
                            loadingController.setCanLoadMore(false);
                        } else {
                            loadingController.setCanLoadMore(true);
                        }
                        // Hides the controller's bottom indicator, whether or not more pages
                        // remain.
                        loadingController.showLoading(false);
                        updateList(feeds);
                    }
                },
                getErrorListener()
        );
        requestQueue.add(request);
    }

    private String getUrl(long timestamp) {
        // For timestamp 5000 this yields `FEED?filter=7&limit=33&timestamp=5000`, with `FEED`
        // being the `RestUrls` base.
        return RestUrls.FEED + "?filter=7&limit=" + FEED_LIMIT + "&timestamp=" + timestamp;
    }

    private void updateList(List<Feed> feeds) {
        // The first page builds the adapter and hooks up profile clicks. Later pages are appended
        // through `addItems` rather than replacing the data.
        if (adapter == null) {
            adapter = new FeedsAdapter(getActivity(), feeds);
            adapter.setClickUserProfileListener(this);
            setAdapter(adapter);
        } else {
            adapter.addItems(feeds);
        }
    }

    @Override
    public void onClickUserProfile(String userId) {
        // The profile screen reads the user id from `key_profile_id`.
        Intent intent = new Intent(getActivity(), ProfileFragmentActivity.class);
        intent.putExtra("key_profile_id", userId);
        startActivity(intent);
    }
}
