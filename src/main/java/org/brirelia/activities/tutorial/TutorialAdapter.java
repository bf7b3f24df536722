/*
 * ViewPager adapter that makes one centre-cropped ImageView per TutorialVO; the view itself is the
 * page's key object.
 */
package org.brirelia.activities.tutorial;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * The swipeable pictures of the tutorial pages; their texts are shown by the activity's flipper.
 */
public class TutorialAdapter extends PagerAdapter {
	private final Context context;
	private final List<TutorialVO> items;

	public TutorialAdapter(Context context, List<TutorialVO> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// The page count follows the list's current size.
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageResource(items.get(position).getImageResId());
		// The view has to be added to the container here, because the pager shows only what
		// instantiateItem adds.
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same ImageView that instantiateItem returned for that page.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key object and the view are one object, so identity is the match.
		return view == object;
	}
}
