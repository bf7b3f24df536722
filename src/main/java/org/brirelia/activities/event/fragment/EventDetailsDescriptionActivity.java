/*
 * Screen with a toolbar that shows the name and HTML description of the event the event proxy
 * holds as the open event. With no open event, the title and text are left as the layout gives
 * them.
 */
package org.brirelia.activities.event.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.utils.EventProxyUtil;

/**
 * The full description of the open event.
 */
public class EventDetailsDescriptionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_description);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Opaque white title text, as an ARGB value.
        toolbar.setTitleTextColor(0xFFffffff);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the Up arrow is enabled only when an action bar
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Event event = EventProxyUtil.getEventProxy().getOpenEvent();
        // Html.fromHtml renders the description's markup, and a null description is turned into an
        // empty string first.
        if (event != null) {
            setTitle(event.getName());
            ((TextView) findViewById(R.id.eventDescription)).setText(
                    Html.fromHtml(event.getDescription() == null ? "" : event.getDescription()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen with finish() instead of navigating to a parent activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
