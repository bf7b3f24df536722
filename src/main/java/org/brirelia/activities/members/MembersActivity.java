package org.brirelia.activities.members;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.brirelia.R;
import org.brirelia.activities.members.fragment.MembersFragment;

/**
 * Host of the members club list; MembersFragment drives the action bar and finishes this screen
 * when it goes.
 */
public class MembersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.members_activity);
        setTitle(R.string.members);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, MembersFragment.newInstance(), MembersFragment.TAG)
                    .commit();
        }
    }
}
