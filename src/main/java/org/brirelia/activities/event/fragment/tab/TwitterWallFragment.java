package org.brirelia.activities.event.fragment.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import org.brirelia.R;
import org.brirelia.activities.event.EventLoaded;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.utils.EventProxyUtil;

/**
 * The event's twitter wall: shows the picture of the wall message, the open event's when the
 * wall opens and when the event's full info is loaded (EventLoaded), or one whose address was set.
 */
public class TwitterWallFragment extends Fragment {

    private String mImageUrl;
    private ImageView mImageView;

    public static TwitterWallFragment newInstance() {
        return new TwitterWallFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_twitter_wall, container, false);
        mImageView = (ImageView) view.findViewById(R.id.twitterWallImage);
        showOpenEvent();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(EventLoaded loaded) {
        showOpenEvent();
    }

    /** The open event's wall picture when it has one, else the address set before. */
    private void showOpenEvent() {
        Event event = EventProxyUtil.getEventProxy().getOpenEvent();
        if (event != null && !TextUtils.isEmpty(event.getTwitterWallUrl())) {
            mImageUrl = event.getTwitterWallUrl();
        }
        showImage();
    }

    public void setImageUrl(String url) {
        mImageUrl = url;
        showImage();
    }

    private void showImage() {
        if (mImageView != null && !TextUtils.isEmpty(mImageUrl)) {
            Picasso.with(getActivity()).load(mImageUrl).into(mImageView);
        }
    }
}
