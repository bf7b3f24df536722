/*
 * Horizontal row that shows at most six visitor avatars and then a "+N" label for the people
 * beyond them, or a single progress wheel while loading. setTotalPeople must be called before
 * loadProfilePlaceholders for the label to count people who are not in the list.
 */
package org.brirelia.people;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.api.CheckInPeopleResponse;

/**
 * A row of visitors' avatars, as many as fit in the width, followed by "+N" for the rest of the
 * total; a progress wheel while the list is loading.
 */
public class ProfileLinearLayout extends LinearLayout {

    private static final int MAX_AVATARS = 6;

    private int mTotalPeople;

    public ProfileLinearLayout(Context context) {
        this(context, null);
    }

    public ProfileLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setTotalPeople(int totalPeople) {
        // Only read by the next loadProfilePlaceholders call; setting it does not redraw the row.
        mTotalPeople = totalPeople;
    }

    public void setIsLoading(boolean isLoading) {
        // Removes the avatars as well; with false the row stays empty until people are loaded.
        removeAllViews();
        if (isLoading) {
            addView(new ProgressBar(getContext()), new LayoutParams(avatarSize(), avatarSize()));
        }
    }

    public void loadProfilePlaceholders(List<CheckInPeopleResponse> people) {
        removeAllViews();
        if (people == null) {
            return;
        }
        // There is no measuring of the width: the cap is the fixed MAX_AVATARS.
        int shown = Math.min(people.size(), MAX_AVATARS);
        for (int i = 0; i < shown; i++) {
            ImageView avatar = new ImageView(getContext());
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The default image shows while Picasso loads and stays when the URL is empty; a
            // failed load sets it again.
            avatar.setImageResource(R.drawable.default_avatar_big);
            String url = people.get(i).getAvatarUrl();
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(getContext()).load(url).error(R.drawable.default_avatar_big).into(avatar);
            }
            LayoutParams params = new LayoutParams(avatarSize(), avatarSize());
            params.rightMargin = avatarSize() / 8;
            addView(avatar, params);
        }
        // Takes the larger of the total and the list size: total 10 with a list of 4 shows 4
        // avatars and "+6"; total 0 with a list of 8 shows 6 and "+2".
        int rest = Math.max(mTotalPeople, people.size()) - shown;
        if (rest > 0) {
            TextView more = new TextView(getContext());
            more.setText("+" + rest);
            addView(more);
        }
    }

    private int avatarSize() {
        // 40 dp in pixels, e.g. density 2 gives 80 px avatars with a 10 px gap.
        return (int) (getResources().getDisplayMetrics().density * 40);
    }
}
