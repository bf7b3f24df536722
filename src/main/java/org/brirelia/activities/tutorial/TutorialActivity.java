/*
 * Shows a swipeable tutorial. A ViewPager takes the swipes, while a ViewFlipper with fade
 * animations mirrors the current page and a bubble indicator marks it. onCreate must build the
 * list before the switcher and the indicator, since both take their size from it. It also marks
 * the tutorial as shown. The start button either opens login or just closes, depending on
 * EXTRA_CLOSE_ON_SKIP. For the "KIOF" flavor, the screen sends the user to login straight away.
 */
package org.brirelia.activities.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.login.LoginFragmentActivity;
import org.brirelia.utils.AppContract;
import org.brirelia.utils.OneEventAppUtil;

public class TutorialActivity extends Activity implements ViewPager.OnPageChangeListener {
	private ViewFlipper viewFlipper;

	/**
	 * Drives the pager adapter, the flipper children and the bubble count. All three stay the same
	 * length.
	 */
	private List<TutorialVO> tutorialList;

	/**
	 * The last selected page. onPageSelected compares against it to pick the flipper direction.
	 */
	private int lastPosition = 0;

	private BubbleIndicator bubbleIndicator;

	private static final int BUBBLE_DISTANCE = 20;

	/**
	 * When true, the button only finishes this activity instead of opening login, and its label is
	 * set to skip.
	 */
	public static final String EXTRA_CLOSE_ON_SKIP = "extra.close.on.skip";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		initTutorialList();
		initSwitcher();
		initBubbleIndicator();
		// Set on creation, so the tutorial counts as shown even if the user leaves at once.
		UserPreferences.setTutorialShowed(true);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only the one-event "KIOF" combination preloads the event's full info. After 3 seconds on
		// the main thread it opens login; this path does not finish the activity.
		if (AppContract.ONE_EVENT_APP_TYPE == AppContract.getOneAppFlavorType(this)
				&& "KIOF".equals(AppContract.getOneAppFlavorName(this))) {
			OneEventAppUtil.loadFullEventInfo(
					OneEventAppUtil.getEventId(this), this);
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					closeTutorial();
				}
			}, TimeUnit.SECONDS.toMillis(3));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	private void initSwitcher() {
		ViewPager pager = (ViewPager) findViewById(R.id.tutorialPager);
		TutorialAdapter adapter = new TutorialAdapter(getApplicationContext(),
				tutorialList);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());

		viewFlipper = (ViewFlipper) findViewById(R.id.tutorialSwitcher);
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.fade_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.fade_out));

		// One flipper child is inflated per tutorial item, in pager order, so child i mirrors page
		// i.
		for (int i = 0; i < tutorialList.size(); i++) {
			View view = inflater.inflate(R.layout.tutorial_item, null);
			ImageView bg = (ImageView) view
					.findViewById(R.id.imageViewTutorialBG);
			TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
			TextView txtDescription = (TextView) view
					.findViewById(R.id.txtDescription);
			TextView txtNote = (TextView) view
					.findViewById(R.id.txtNote);
			TutorialVO item = tutorialList.get(i);
			bg.setImageResource(item.getImageResId());
			txtTitle.setText(item.getTitle());
			txtDescription.setText(item.getDescription());
			txtNote.setText(item.getNote());
			viewFlipper.addView(view);
		}

		final boolean closeOnSkip = getIntent().getBooleanExtra(
				EXTRA_CLOSE_ON_SKIP, false);
		Button start = (Button) findViewById(R.id.buttonTripItem);
		if (UserPreferences.getToken() != null) {
			start.setText(R.string.skip);
		}
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without closeOnSkip, login is started first and then this activity finishes.
				// With it, the activity just finishes and returns to whatever launched it.
				if (!closeOnSkip) {
					closeTutorial();
				}
				TutorialActivity.this.finish();

			}
		});
		if (closeOnSkip) {
			start.setText(R.string.skip);
		}
		// In "KIOF", the title, the indicator and the text container are hidden; only the text
		// container is checked for null first.
		if ("KIOF".equals(AppContract.getOneAppFlavorName(this))) {
			findViewById(R.id.title)
					.setVisibility(View.GONE);
			findViewById(R.id.bubbleIndicator1).setVisibility(View.GONE);
			View textContainer = findViewById(R.id.textContainer);
			if (textContainer != null) {
				textContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Starts login but does not finish this activity; callers finish it themselves where needed.
	 */
	private void closeTutorial() {
		Intent intent = new Intent(this,
				LoginFragmentActivity.class);
		startActivity(intent);
	}

	/**
	 * One bubble per tutorial item, with the first one selected. An empty list gives zero bubbles.
	 */
	private void initBubbleIndicator() {
		bubbleIndicator = (BubbleIndicator) findViewById(R.id.bubbleIndicator1);
		bubbleIndicator.initBubbles(tutorialList.size(), BUBBLE_DISTANCE,
				R.drawable.bg_orient_dot, R.drawable.bg_orient_dot_selected);
		bubbleIndicator.setCurrentPosition(0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		bubbleIndicator.setCurrentPosition(position);
		// The flipper moves one child per selection, so it tracks the pager while pages change one
		// at a time. An equal or lower position moves it back.
		if (position > lastPosition) {
			viewFlipper.showNext();
		} else {
			viewFlipper.showPrevious();
		}
		lastPosition = position;
	}

	/**
	 * The list starts empty here. In "KIOF", finish() does not end onCreate, so the switcher, the
	 * indicator and the shown flag are still set up afterwards.
	 */
	private void initTutorialList() {
		tutorialList = new ArrayList<>();
		if ("KIOF".equals(AppContract.getOneAppFlavorName(this))) {
			closeTutorial();
			finish();
		}
	}

	/**
	 * Builds an item from string and image resources. The note is left unset.
	 */
	private TutorialVO getTutorialItem(int titleRes, int descRes,
			int imageResId) {
		TutorialVO item = new TutorialVO();
		item.setTitle(getString(titleRes));
		item.setDescription(getString(descRes));
		item.setImageResId(imageResId);
		return item;
	}

}
