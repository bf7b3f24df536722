/*
 * Hosts the screen for one schedule session. It reads the event, day and session ids from its
 * launch intent, passes them to a new EventDetailsScheduleFragment placed in the fragment
 * container, and sets up a white toolbar whose up arrow closes the activity. The fragment calls
 * back into getFavoriteImageView, because the favorite star is part of this activity's layout.
 */
package org.brirelia.schedule;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import org.brirelia.R;
import org.brirelia.core.OnFragmentInteractionListener;

public class EventDetailsScheduleActivity extends AppCompatActivity implements OnFragmentInteractionListener {
    /**
     * These keys are read as longs in onCreate, and a missing extra becomes 0.
     */
    public static final String EXTRA_EVENT_ID = "extra.event.id";
    public static final String EXTRA_DAY_ID = "extra.day.id";
    public static final String EXTRA_ID = "extra.id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_schedule);
        initToolbar();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The three ids pass straight through and become the fragment's eventId, dayId and id
        // arguments.
        EventDetailsScheduleFragment fragment = EventDetailsScheduleFragment.newInstance(getIntent().getLongExtra(EXTRA_EVENT_ID, 0), getIntent().getLongExtra(EXTRA_DAY_ID, 0), getIntent().getLongExtra(EXTRA_ID, 0));
        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
    }

    @Override
    public void onFragmentInteraction(int buttonId, Bundle data) {

    }

    @Override
    public void showLoading(boolean isLoading) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow reports this id. Finishing the activity returns to the
            // caller, and the call still falls through to the superclass afterwards.
            case android.R.id.home:
                backStack();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The view is looked up on each call rather than cached, so this returns null if the current
     * layout has no view with that id.
     */
    public ImageView getFavoriteImageView() {
        return (ImageView) findViewById(R.id.favoriteImageView);
    }

    public void backStack() {
        finish();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activityToolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setTitle("Speech details");
                Resources resources = getResources();
                // The arrow drawable is tinted white with SRC_ATOP so that it matches the white
                // title text set above.
                Drawable upArrow = resources.getDrawable(R.drawable.ic_arrow_white);
                if (upArrow != null) {
                    upArrow.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    actionBar.setHomeAsUpIndicator(upArrow);
                }
            }
        }
    }

}
