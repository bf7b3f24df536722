/*
 * Hosts the visitor tabs of one event and relays callbacks from the per-tab list fragments to the
 * right receiver. On creation it reads a parcelable Event from the "EVENT_TAG" extra, installs a
 * UserTabFragment (carrying that event in its arguments when present) and styles the toolbar. The
 * four listener methods each walk every fragment attached to the support fragment manager and
 * forward by type: tab refreshes go to EventUserListFragment instances, while page loads, searches
 * and progress-bar state go to UserTabFragment. The map menu item opens the location screen only
 * for the open event, and only when isMy() is true for it.
 */
package org.brirelia.activities.people;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.BaseFragmentActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.tab.EventUserListFragment;
import org.brirelia.event.EventProxy;
import org.brirelia.event.user_location.EventUserLocationActivity;
import org.brirelia.utils.EventProxyUtil;

public class UserEventTabActivity extends BaseFragmentActivity implements EventUserListFragment.OnTabRefreshListener, EventUserListFragment.OnFragmentUpdateDataListener, EventUserListFragment.OnFragmentSearchVisitors, EventUserListFragment.OnShowProgressBar{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_activities);
        initWidget();
    }

    /**
     * Copies only the event into a fresh bundle instead of passing the whole extras bundle on;
     * without an event the fragment gets no arguments, so its event field stays null.
     */
    private void initWidget() {
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        Event event = (Event) intent.getExtras().getParcelable("EVENT_TAG");
        if (event != null) {
            bundle.putParcelable("EVENT_TAG", event);
            replaceFragment(UserTabFragment.newInstance(bundle), false);
        } else {
            replaceFragment(UserTabFragment.newInstance(), false);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // -1 is 0xFFFFFFFF as an ARGB int, which is opaque white.
        toolbar.setTitleTextColor(-1);
        setSupportActionBar(toolbar);
        // getSupportActionBar() can return null, so all styling sits behind this check.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_app_color)));
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.event_visitors));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first fragment in the manager's list receives the result; UserTabFragment then
        // passes it on to each of its pages.
        Fragment fragment = getSupportFragmentManager().getFragments().get(0);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts as handled; only the default branch lets the superclass decide.
        boolean consumed = true;
        switch (item.getItemId()) {

            case R.id.action_map:
                // The map is offered for the currently open event alone, not necessarily the event
                // shown in these tabs.
                EventProxy eventProxy = EventProxyUtil.getEventProxy();
                Event activeEvent = eventProxy.getOpenEvent();
                if (activeEvent != null && activeEvent.isMy()) {
                    Intent intent = new Intent(this, EventUserLocationActivity.class);
                    intent.putExtra("EVENT_ID", activeEvent.getEventId());
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.not_registered_on_event), Toast.LENGTH_SHORT).show();
                }
                break;
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    /**
     * The page fragments are built on this activity's fragment manager by UserTabFragment's
     * adapter, so they appear in this list next to UserTabFragment itself.
     */
    @Override
    public void tabRefresh() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof EventUserListFragment) {
                ((EventUserListFragment) fragment).refreshTab();
            }
        }
    }

    /**
     * visitorsType is a CheckInPeopleResponse.USERS ordinal; the tab fragment uses it to fetch the
     * next page for that category.
     */
    @Override
    public void OnFragmentUpdateDataListener(int visitorsType) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof UserTabFragment) {
                ((UserTabFragment) fragment).updateVisitorsList(visitorsType);
            }
        }
    }

    /**
     * Forwards the search text with its category so the tab fragment can request matching visitors
     * from offset zero.
     */
    @Override
    public void OnFragmentSearchVisitors(int visitorsType, String searchText) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof UserTabFragment) {
                ((UserTabFragment) fragment).searchVisitors(visitorsType, searchText);
            }
        }
    }

    /**
     * state is a View visibility value such as View.VISIBLE, passed straight to the tab fragment's
     * progress bar.
     */
    @Override
    public void OnShowProgressBar(int state) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof UserTabFragment) {
                ((UserTabFragment) fragment).setProgressBar(state);
            }
        }
    }
}
