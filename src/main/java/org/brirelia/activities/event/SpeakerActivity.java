/*
 * Hosts EventSpeakersFragment in the toolbar layout, with an up arrow that acts like the back key.
 */
package org.brirelia.activities.event;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import org.brirelia.R;
import org.brirelia.activities.event.search.map.tabs.EventSpeakersFragment;

/**
 * The speakers of the open event, in EventSpeakersFragment under a toolbar.
 */
public class SpeakerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activityFragmentToolbar);
        // ARGB with full alpha, so the title text is opaque white.
        toolbar.setTitleTextColor(0xFFffffff);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The fragment is added only on first creation. After a recreation the fragment manager
        // restores the tagged fragment by itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, new EventSpeakersFragment(), EventSpeakersFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow reports android.R.id.home. It is handled as back, so it returns
        // to the previous screen instead of starting a parent activity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
