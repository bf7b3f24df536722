package org.brirelia.activities.event.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.utils.EventProxyUtil;

/**
 * The event screen. The event to show comes from the extra "event_bundle" (a Bundle with the
 * Parcelable "KEY_EVENT"), else from "EVENT_ID_TAG" (the event id; the full info is then loaded),
 * else it is the one the caller set as the open event of the event proxy.
 * "isOpenTwitterWall" opens the twitter wall over it.
 */
public class EventDetailsActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);
        if (savedInstanceState == null) {
            setOpenEvent(getIntent().getExtras());
            replaceFragment(EventTabDetailsFragment.newInstance(), false);
        }
    }

    private void setOpenEvent(Bundle extras) {
        if (extras == null) {
            return;
        }
        Event event = null;
        Bundle eventBundle = extras.getBundle("event_bundle");
        if (eventBundle != null) {
            eventBundle.setClassLoader(Event.class.getClassLoader());
            event = eventBundle.getParcelable("KEY_EVENT");
        }
        if (event == null && extras.containsKey("EVENT_ID_TAG")) {
            event = new Event();
            event.setEventId(extras.getLong("EVENT_ID_TAG"));
        }
        if (event != null) {
            EventProxyUtil.getEventProxy().setOpenEvent(event);
        }
    }

    public void openEventDetailsDescription() {
        startActivity(new Intent(this, EventDetailsDescriptionActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
