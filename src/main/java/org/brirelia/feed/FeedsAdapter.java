/*
 * Backs a ListView of feed entries with a list that it shares with its creator: addItems appends
 * to that list, and getLastItemDate reports the oldest date for paging. getView reuses row views,
 * loads the avatar with Picasso or falls back to a placeholder, and sends avatar taps to the
 * profile listener if one is set. Row ids come from each item's action id, and getItemType maps
 * the entry's type string onto ItemType.
 */
package org.brirelia.feed;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.brirelia.R;
import org.brirelia.feed.entities.Feed;

/**
 * Feed rows: the user's avatar (a tap opens the profile), who did what, and when. A row's id is
 * its action's id (the event or hotel).
 */
public class FeedsAdapter extends BaseAdapter {

    public enum ItemType {
        EVENT, HOTEL, TRAIN, PLANE
    }

    public interface OnClickUserProfileListener {
        void onClickUserProfile(String userId);
    }

    private final Activity activity;
    private final List<Feed> feeds;
    /**
     * May stay null, and avatar taps are then ignored.
     */
    private OnClickUserProfileListener clickUserProfileListener;

    public FeedsAdapter(Activity activity, List<Feed> feeds) {
        this.activity = activity;
        this.feeds = feeds;
    }

    public void setClickUserProfileListener(OnClickUserProfileListener listener) {
        this.clickUserProfileListener = listener;
    }

    public void addItems(List<Feed> items) {
        // Appends to the list passed to the constructor, so the caller's list grows as well.
        feeds.addAll(items);
        notifyDataSetChanged();
    }

    /** The date of the last (oldest) item in ms, 0 when there is none. */
    public long getLastItemDate() {
        return feeds.isEmpty() ? 0 : feeds.get(feeds.size() - 1).getDate();
    }

    public ItemType getItemType(int position) {
        // Uppercases the type so that "hotel" maps to HOTEL; a type outside the enum makes valueOf
        // throw IllegalArgumentException.
        return ItemType.valueOf(getItem(position).getType().toUpperCase());
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    @Override
    public Feed getItem(int position) {
        return feeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Two entries about the same action share an id.
        return getItem(position).getAction().getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.item_feed, parent, false);
        final Feed feed = getItem(position);
        ImageView avatar = (ImageView) view.findViewById(R.id.feed_avatar);
        if (!TextUtils.isEmpty(feed.getUser().getAvatarUrl())) {
            Picasso.with(activity).load(feed.getUser().getAvatarUrl()).into(avatar);
        } else {
            // Cancels any Picasso load still aimed at a reused view, so an old avatar cannot land
            // on a row that has none.
            Picasso.with(activity).cancelRequest(avatar);
            avatar.setImageResource(R.drawable.feed_avatar_placeholder);
        }
        // A new listener on each bind captures this position's feed, so a reused view never opens
        // the previous row's user.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickUserProfileListener != null) {
                    clickUserProfileListener.onClickUserProfile(feed.getUser().getId());
                }
            }
        });
        ((TextView) view.findViewById(R.id.feed_title)).setText(feed.getUser().getName() + ": " + feed.getAction().getTitle());
        ((TextView) view.findViewById(R.id.feed_date)).setText(DateFormat.format("dd.MM.yyyy HH:mm", feed.getDate()));
        return view;
    }
}
