package org.brirelia.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.brirelia.BuildConfig;
import org.brirelia.R;

/**
 * About the app: its name, version and what it is for.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.drawer_about);
        ((TextView) findViewById(R.id.aboutVersion)).setText(getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME);
    }
}
