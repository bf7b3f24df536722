/*
 * A vertical layout showing a badge, an icon and a title, which acts as an observer. setData binds
 * it to a key and an id, and update changes the badge only when the key it receives matches. The
 * badge is either a plain green or red dot, or a number on a green dot.
 */
package org.brirelia.utils.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.action_event_view_observer.ActionViewObserver;

public class ActionEventView extends LinearLayout implements ActionViewObserver {
	/**
	 * Sentinel values for update: these two pick the badge colour and leave its text unchanged,
	 * while any other value is written as the badge text.
	 */
	public static final int GREEN = -2;
	public static final int RED = -3;
	private int mActionId;
	private TextView mBubbleTextView;
	private ImageView mImageView;
	private TextView mTitleTextView;
	private String mViewKey;
	private Drawable mGreenDrawable;
	private Drawable mRedDrawable;

	public ActionEventView(Context context) {
		this(context, null);
	}

	public ActionEventView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public ActionEventView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mGreenDrawable = context.getResources().getDrawable(R.drawable.circle_green);
		mRedDrawable = context.getResources().getDrawable(R.drawable.red_circle);
		// Set layout orientation
		this.setOrientation(LinearLayout.VERTICAL);
		
		// Layout params from attributes (wrapping the content when made in code), with a small margin
		LayoutParams lp = attrs != null ? new LayoutParams(context, attrs) : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(2,2,2,2);
		this.setLayoutParams(lp);

		initChildElement(context);
	}

	private void initChildElement(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.action_event_view_layout, this, true);
		// Assumes the inflated layout puts exactly the badge text, the image and the title text
		// here as this view's first three children, in that order; the casts fail otherwise.
		mBubbleTextView = (TextView) this.getChildAt(0);
		mImageView = (ImageView) this.getChildAt(1);
		mTitleTextView = (TextView) this.getChildAt(2);
	}

	public void setData(String title, int resId) {
		mTitleTextView.setText(title);
		mImageView.setImageResource(resId);
		// The image resource doubles as the action id returned by getActionViewId, and the title
		// becomes the key that update compares against.
		mActionId = resId;
		mViewKey = title;
	}

	public int getActionViewId() {
		return mActionId;
	}

	@Override
	public void update(int data, String key) {
		// Keys match ignoring case, so update(4, "chat") on a view set up with title "Chat" shows
		// "4" on the green dot. setData must have run first, or mViewKey is null here.
		if (mViewKey.toLowerCase().equals(key.toLowerCase())) {
			switch (data) {
			case GREEN:
                 mBubbleTextView.setBackgroundDrawable(mGreenDrawable);
                 mBubbleTextView.setVisibility(View.VISIBLE);
                 mBubbleTextView.setTextSize(9);
				break;
			case RED:
                 mBubbleTextView.setBackgroundDrawable(mRedDrawable);
                 mBubbleTextView.setVisibility(View.VISIBLE);
                 mBubbleTextView.setTextSize(9);
				break;

			default:
				mBubbleTextView.setBackgroundDrawable(mGreenDrawable);
		        mBubbleTextView.setText(String.valueOf(data));
		        mBubbleTextView.setVisibility(View.VISIBLE);
		        mBubbleTextView.setTextSize(9);
				break;
			}
		}
	}

	public String getViewKey() {
		return mViewKey;
	}
}
