/*
 * Shows one event poster full screen in a zoomable TouchImageView, taking the image URL from the
 * intent extra under EVENT_POSTER_TAG. Without that extra nothing is loaded. Otherwise setup is
 * posted to the view's message queue, which sets a touch listener and then loads the image with
 * Picasso. A missing or empty URL shows the bundled default avatar instead.
 */
package org.brirelia.activities.event;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import org.brirelia.R;
import org.brirelia.activities.BaseActivity;
import org.brirelia.utils.views.TouchImageView;

public class EventPosterActivity extends BaseActivity {

    public static final String EVENT_POSTER_TAG = "EVENT_POSTER_TAG";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster_layout);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(EVENT_POSTER_TAG)) {
            final String logoUrl = bundle.getString(EVENT_POSTER_TAG);
            final TouchImageView eventPosterView = (TouchImageView) findViewById(R.id.posterView);
            // Posting defers the listener and image load until the view has been attached and can
            // be laid out, rather than running them during onCreate.
            eventPosterView.post(new Runnable() {
                @Override
                public void run() {
                    eventPosterView.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                        @Override
                        public void onMove() {
                            eventPosterView.getZoomedRect();
                            eventPosterView.getCurrentZoom();
                            eventPosterView.isZoomed();
                        }
                    });
                    // The URL may be null if the extra holds no string; loadLogoImage treats that
                    // the same as empty.
                    loadLogoImage(EventPosterActivity.this, eventPosterView, logoUrl);
                }
            });
        }
    }

    private void loadLogoImage(Context context, ImageView imageView, String logoUrl) {
        // TextUtils.isEmpty is true for both null and "", so both fall through to the default
        // drawable and Picasso is never given a blank path.
        if (!TextUtils.isEmpty(logoUrl)) {
            Picasso.with(context)
                    .load(logoUrl)
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.default_avatar_big);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
