/*
 * Page indicator. initBubbles builds the dots and remembers the two drawables, and
 * setCurrentPosition switches which dot shows the selected one. initBubbles must run first.
 */
package org.brirelia.activities.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of dots, one per page; the current page's dot is drawn selected.
 */
public class BubbleIndicator extends LinearLayout {
	private int dotRes;
	private int selectedDotRes;

	public BubbleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Earlier dots are removed, so calling this again rebuilds rather than appends.
	 */
	public void initBubbles(int count, int distance, int dotRes, int selectedDotRes) {
		this.dotRes = dotRes;
		this.selectedDotRes = selectedDotRes;
		removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The gap goes before every dot except the first: count 3 and distance 10 give margins
			// 0, 10, 10.
			params.leftMargin = i == 0 ? 0 : distance;
			dot.setImageResource(dotRes);
			addView(dot, params);
		}
	}

	/**
	 * A position outside 0..count-1 leaves every dot unselected.
	 */
	public void setCurrentPosition(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i == position ? selectedDotRes : dotRes);
		}
	}
}
