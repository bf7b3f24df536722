/*
 * Opens the event screen from a push and then closes itself without showing any layout. finish
 * runs in every case, so when the id is bad the user sees nothing.
 */
package org.brirelia.activities.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.brirelia.activities.event.fragment.EventDetailsActivity;

/**
 * Opened from an event push (extra "event_id"): shows that event's screen.
 */
public class InfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String eventId = getIntent().getStringExtra("event_id");
        // The id comes as a string extra and must be non-empty and all digits before
        // Long.parseLong: "42" opens event 42, while "" or "4a" opens nothing.
        if (!TextUtils.isEmpty(eventId) && TextUtils.isDigitsOnly(eventId)) {
            Intent intent = new Intent(this, EventDetailsActivity.class);
            intent.putExtra("EVENT_ID_TAG", Long.parseLong(eventId));
            startActivity(intent);
        }
        finish();
    }
}
