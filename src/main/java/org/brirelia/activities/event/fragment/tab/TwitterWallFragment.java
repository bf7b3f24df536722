package org.brirelia.activities.event.fragment.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import org.brirelia.R;

/**
 * The event's twitter wall: shows the picture of the wall message whose address was set.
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
        showImage();
        return view;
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
