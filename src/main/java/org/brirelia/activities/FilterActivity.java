package org.brirelia.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.FilterFragment;

/**
 * Hosts the event filter. FilterFragment returns the chosen query, dates, city and categories as
 * this activity's result (RESULT_OK), or RESULT_CANCELED when the filter is cleared.
 */
public class FilterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.filter_container, FilterFragment.newInstance(), FilterFragment.TAG)
                    .commit();
        }
    }
}
