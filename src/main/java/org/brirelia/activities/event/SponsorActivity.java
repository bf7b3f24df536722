/*
 * Hosts the sponsor list screen. onCreate inflates a toolbar layout, turns the toolbar into a
 * white-titled action bar with a tinted up arrow, and adds a SponsorListFragment into the fragment
 * container. The up button finishes the activity, and onStop releases the ORMLite helper
 * reference.
 */
package org.brirelia.activities.event;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.SponsorListFragment;

public class SponsorActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_layout);
        initToolbar();
        SponsorListFragment sponsorListFragment = new SponsorListFragment();
        addFragment(sponsorListFragment, SponsorListFragment.FRAGMENT_TAG, false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // OpenHelperManager counts getHelper calls and closes the shared helper only when releases
        // bring that count back to zero, so each release here has to be matched by one
        // acquisition.
        OpenHelperManager.releaseHelper();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home/up item just closes this screen. The call still falls through to super,
                // so other items keep their default handling.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses add, not replace, so any fragment already in fragmentContainer stays underneath. With
     * addToStack true, Back pops this fragment before it leaves the activity.
     */
    public void addFragment(Fragment fragment, String tag, boolean addToStack) {
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        tr.add(R.id.fragmentContainer, fragment, tag);
        if (addToStack) {
            tr.addToBackStack(null);
        }
        // commitAllowingStateLoss does not throw when it is called after the activity state has
        // been saved. Such a commit can be lost if the activity is later restored from that state.
        tr.commitAllowingStateLoss();
    }

    private void initToolbar(){
        final Toolbar toolbar = (Toolbar) findViewById(R.id.activityFragmentToolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(0xFFffffff);
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                final Resources resources = getResources();
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setHomeButtonEnabled(true);
                ab.setTitle(resources.getString(R.string.event_action_title_sponsors));
                Drawable upArrow = resources.getDrawable(R.drawable.ic_arrow_white);
                if (upArrow != null) {
                    upArrow.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    ab.setHomeAsUpIndicator(upArrow);
                }
            }
        }
    }
}
