/*
 * Hosts a main screen built around a navigation drawer whose items either swap a fragment into
 * fragments_content or start another activity. onCreate routes by build flavor and one-event app
 * type. initDrawerWidget builds the toolbar, drawer toggle and MainMenuAdapter from MenuManager's
 * items and registers this activity for their clicks. onMenuItemClick clears the back stack,
 * dispatches on the item's Const action and closes the drawer, while onBackPressed steps through
 * the back stack, the drawer, the dashboard choice and a two-press exit. mDrawerLayout,
 * mDrawerToggle, items and mainMenuAdapter are set only in initDrawerWidget, and click, options
 * and back handling use them without null checks.
 */
package org.brirelia.base.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.BuildConfig;
import org.brirelia.PermissionRequestFragment;
import org.brirelia.R;
import org.brirelia.Utils;
import org.brirelia.activities.AboutActivity;
import org.brirelia.activities.SettingActivity;
import org.brirelia.activities.camera.CameraActivity;
import org.brirelia.activities.chat.ChatGroupActivity;
import org.brirelia.activities.chat.CompanyChatActivity;
import org.brirelia.activities.companies.CompaniesActivity;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.EventDetailsDescriptionActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.tabs.BaseEventFragment;
import org.brirelia.activities.meeting.MyMeetingActivity;
import org.brirelia.activities.members.MembersActivity;
import org.brirelia.activities.news.NewsActivity;
import org.brirelia.activities.people.friends.MyFriendsListFragment;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.activities.report.ReportActivity;
import org.brirelia.activities.useful.UsefulActivity;
import org.brirelia.event.user_location.EventUserLocationActivity;
import org.brirelia.feed.FeedsFragment;
import org.brirelia.hotels.fragments.HotelsFragment;
import org.brirelia.listeners.INavigationFragments;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.rules.RulesFragment;
import org.brirelia.taxi.activity.MainTaxiActivity;
import org.brirelia.transport.fragments.TransportFragment;
import org.brirelia.useractivity.MyActivitiesFragment;
import org.brirelia.utils.AppContract;
import org.brirelia.utils.L;
import org.brirelia.utils.Launcher;
import org.brirelia.utils.OneEventAppUtil;
import org.brirelia.utils.WMFDialog;

public abstract class BaseMainActivity extends AppCompatActivity implements INavigationFragments,
        PermissionRequestFragment.OnRequestPermissionsListener, MainMenuAdapter.OnDrawItemClickListener {

    private static final int TIME_INTERVAL = 2000; // # milliseconds, desired time passed between two back presses.
    DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ExpandableListView mDrawerList;
    private   List<DrawerItem> items;
    public MainMenuAdapter mainMenuAdapter;
    public RecyclerView recyclerView;
    private PermissionRequestFragment mPermissionFragment;

    /**
     * Time in ms of the last "Press again to exit" toast. It starts at 0, so the first back press
     * at the dashboard never exits and the drawer-close branch is not blocked.
     */
    private long mBackPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the support fragment manager restores
        // no fragments from a previous instance, so each creation starts from this method's
        // default content.
        super.onCreate(null);
        setContentView(R.layout.activity_main_drawer);
        // Only the taxi and transports flavors act here: taxi starts MainTaxiActivity on top, and
        // transports places TransportFragment. setTitle tolerates the action bar still being null
        // at this point.
        switch (BuildConfig.FLAVOR) {
            case "taxi":
                openTaxi();
                break;
            case "transports":
                openTransport();
                break;
        }

        // Since && binds tighter than ||, this reads: app_flavor is KIOF and the one-app type is
        // either ONE_EVENT_APP_TYPE or APP_SEVERELY_ONE_EVENT. Only then is the full event info
        // loaded for the configured event id.
        if ("KIOF".equals(getString(R.string.app_flavor)) && AppContract.ONE_EVENT_APP_TYPE == AppContract.getOneAppFlavorType(this)
                || "KIOF".equals(getString(R.string.app_flavor)) && AppContract.APP_SEVERELY_ONE_EVENT == AppContract.getOneAppFlavorType(this)) {
            OneEventAppUtil.loadFullEventInfo(OneEventAppUtil.getEventId(this), this);
        }

        // Keeps the soft keyboard hidden when the window first appears, even if a text field in
        // the content has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initToolBar();
        // Each call starts EventDetailsActivity only when its constant equals the current one-app
        // type and the flavor name is KIOF; the severe one-event check runs before the plain
        // one-event check.
        openOneEventAppEvent(AppContract.APP_SEVERELY_ONE_EVENT);
        openOneEventAppEvent(AppContract.ONE_EVENT_APP_TYPE);
    }

    /**
     * Applies the one-event toolbar state (up button, event title, closed drawer) for
     * ONE_EVENT_APP_TYPE with flavor name KIOF. It runs from both onCreate and onResume, and it
     * checks for null because the action bar and mDrawerLayout may not exist yet.
     */
    protected void initToolBar() {
        if (AppContract.ONE_EVENT_APP_TYPE == AppContract.getOneAppFlavorType(this) && "KIOF".equals(AppContract.getOneAppFlavorName(this))) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setTitle(getString(R.string.event_title));
            }
            if (mDrawerLayout != null) {

                mDrawerLayout.closeDrawers();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(BaseMainActivity.class.getSimpleName(), "BuildConfig.FLAVOR : " + BuildConfig.FLAVOR);
        initToolBar();
        if (AppContract.APP_WITH_COMPANY_EVENTS == AppContract.getOneAppFlavorType(this) || AppContract.APP_SEVERELY_ONE_EVENT == AppContract.getOneAppFlavorType(this)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mDrawerLayout != null && recyclerView != null) {
                    }
                }
            }, TimeUnit.SECONDS.toMillis(1));
        }
    }

    /**
     * Any exception thrown while dispatching the touch is caught and dropped, and the event is
     * then reported as not consumed (false).
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean value = false;
        try {
            value = super.dispatchTouchEvent(ev);
        } catch (Exception ex) {

        }
        return value;
    }

    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    void initDrawerWidget() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        MenuManager menuManager = new MenuManager();
        // MenuManager's list is kept in items and handed to MainMenuAdapter, and onMenuItemClick
        // calls items.get with the adapter's click position, so those positions index this same
        // list.
        items = menuManager.getDrawerItems(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // From here on, getSupportActionBar returns this toolbar, which setTitle and the drawer
        // toggle act on.
        setSupportActionBar(toolbar);
        new android.support.v7.app.ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.com_facebook_logo_content_description, R.string.drawer_feed);
        new DrawerAdapter(getApplicationContext(), R.layout.drawer_item, items);
        // The header profile comes from the launching intent's PROFILE_TAG extra and may be null.
        mainMenuAdapter = new MainMenuAdapter(getApplicationContext(), items, getProfile());
        mainMenuAdapter.setOnDrawItemClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_main_menu);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mainMenuAdapter);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // Opening or closing the drawer invalidates the options menu, so onCreateOptionsMenu runs
        // again to rebuild it.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
                R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // Matches the drawer indicator to the drawer's current open state; onPostCreate repeats
        // this after any state restore.
        mDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * position indexes items, and that item's action code picks the branch. The back stack is
     * cleared first so the new top-level screen is not stacked over the previous one. Fragment
     * destinations use replaceFragment without back stack, and activity destinations start on top.
     * Codes with no case here, such as LOGOUT, do nothing except close the drawer.
     */
    @Override
    public void onMenuItemClick(int position) {
        clearBackStack();
        L.e("position: " + position);
        switch (items.get(position).action) {
            case Const.BASHBOARD:
                replaceFragment(BaseEventFragment.newInstance(), false);
                setTitle(getResources().getString(R.string.app_name));
                break;

            case Const.CHAT:
                Intent intent = new Intent(this, ChatGroupActivity.class);
                startActivity(intent);
                break;
            case Const.QR_CODE_SCAN:
                // Without camera permission, the request fragment is shown and this branch stops;
                // the scanner then opens from permissionGranted instead.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    startPermissionFragment(Manifest.permission.CAMERA);
                    break;
                }
                openQrScan();
                break;
            case Const.TRANSPORT:
                openTransport();
                break;
            case Const.MY_ACTIVITY:
                openMyActivity();
                break;
            case Const.MY_MEETING:
                openMyMeeting();
                break;
            case Const.HOTELS:
                openHotels();
                break;
            case Const.FRIENDS:
                openMyFriends();
                break;
            case Const.ABOUT_US:
                onAboutUs();
                break;
            case Const.SHARE:
                Utils.showShareDialog(this, getString(R.string.share_title), getString(R.string.share_msg), null);
                break;
            case Const.SEND_FEEDBACK:
                showSendFeedBack();
                break;
            case Const.CREATE_NEW_EVENT:
                createNewEvent();
                break;
            case Const.TAXI:
                openTaxi();
                break;
            case Const.GEOLOCATION:
                openGeolocation();
                break;
            case Const.MEMBERS_CLUB:
                openMembers();
                break;
            case Const.NEWS:
                openNews();
                break;
            case Const.REPORT:
                openReport();
                break;
            case Const.USEFUL:
                openUseful();
                break;
            case Const.CLUB_RULES:
                setTitle(getResources().getString(R.string.club_rules));
                replaceFragment(RulesFragment.getInstance(), false);
                break;
            case Const.SETTING:
                openSetting();
                break;
            // Chat items map to CompanyChatActivity ids: MAIN_CHAT is 0, BUSINESS_CHAT is 1 and
            // LEISURE_CHAT is 2.
            case Const.MAIN_CHAT:
                openChat(0);
                break;
            case Const.LEISURE_CHAT:
                openChat(2);
                break;
            case Const.BUSINESS_CHAT:
                openChat(1);
                break;
            case Const.COMPANIES:
                openCompanies();
                break;
            case Const.FEED:
                setTitle(getResources().getString(R.string.feed));
                replaceFragment(FeedsFragment.newInstance(), false);
                break;
        }
        // Runs after every branch, including those that started another activity, so the drawer is
        // closed on return.
        mDrawerLayout.closeDrawers();
    }

    private void openCompanies() {
        Intent intent = new Intent(this, CompaniesActivity.class);
        startActivity(intent);
    }

    private void openUseful() {
        Intent intent = new Intent(this, UsefulActivity.class);
        startActivity(intent);
    }

    private void openChat(int chatId) {
        Intent intent = new Intent(this, CompanyChatActivity.class);
        intent.putExtra("CHAT_ID_KEY", chatId);
        startActivity(intent);
    }

    private void openMembers() {
        Intent intent = new Intent(this, MembersActivity.class);
        startActivity(intent);
    }

    private void openReport() {
        Intent intent = new Intent(this, ReportActivity.class);
        startActivity(intent);
    }

    @Override
    public void onHeadItemClick() {
        openMyProfile();
        mDrawerLayout.closeDrawers();
    }

    /**
     * Returns the PROFILE_TAG parcelable from the launching intent. The ProfileProxy fallback
     * applies only when the key is present with a null value; with no extras or no key, the result
     * is null.
     */
    private Profile getProfile() {
        Profile profile = null;
        Bundle bndl = getIntent().getExtras();
        if (bndl != null && bndl.containsKey("PROFILE_TAG")) {
            profile = bndl.getParcelable("PROFILE_TAG");
            if (profile == null) {
                ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                profile = proxy.getProfile();
            }
        }
        return profile;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // mDrawerToggle is null unless initDrawerWidget has already run.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Tags the fragment with its class name so it can be found by that name later.
     * commitAllowingStateLoss lets the swap run even after onSaveInstanceState, at the cost that
     * it may be lost if the activity is restored.
     */
    @Override
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragments_content, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Unlike replaceFragment, the new fragment is layered over whatever is already in
     * fragments_content.
     */
    @Override
    public void addFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragments_content, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void removeFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The count is read once and one popBackStack is queued per entry. Pops run asynchronously, so
     * the stack is empty only after the manager executes them. An IllegalStateException, as after
     * state is saved, is logged and the loop goes on.
     */
    private void clearBackStack() {
        int size = getSupportFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < size; i++) {
            try {
                getSupportFragmentManager().popBackStack();
            } catch (IllegalStateException ex) {
                Log.d(getClass().getSimpleName(), ex.toString());
            }
        }
    }

    /**
     * The permission name is passed under the "PERMISSION NAME" argument, and results come back
     * through the OnRequestPermissionsListener methods below. The instance is kept in
     * mPermissionFragment so removePermissionFragment can take it off. Unlike the other
     * transactions, commit() here throws if state is already saved.
     */
    private void startPermissionFragment(String permissionName) {
        mPermissionFragment = new PermissionRequestFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PERMISSION NAME", permissionName);
        mPermissionFragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_permission, mPermissionFragment, PermissionRequestFragment.FRAGMENT_TAG)
                .commit();
    }

    private void openGeolocation() {
        Intent intent = new Intent(this, EventUserLocationActivity.class);
        startActivity(intent);
    }

    private void openMyFriends() {
        setTitle(getResources().getString(R.string.friends));
        Fragment fragment = MyFriendsListFragment.newInstance();
        replaceFragment(fragment, false);
    }

    private void openNews() {
        Intent intent = new Intent(this, NewsActivity.class);
        startActivity(intent);
    }

    private void openHotels() {
        setTitle(getResources().getString(R.string.hotels));
        HotelsFragment fragment = HotelsFragment.newInstance();
        replaceFragment(fragment, false);
    }

    private void createNewEvent() {
        // Opens an external event-creation page in whatever app handles ACTION_VIEW for the URL,
        // usually a browser.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/admin/events/create"));
        startActivity(browserIntent);
    }

    private void showSendFeedBack() {
        // The Handler receives the WMFDialog result message, and only dlgResultYes launches the
        // email client with the feedback address, a fixed subject and the text from
        // launcher.getFeedBackEmail(). A Handler built with no Looper binds to the calling
        // thread's looper, here the main thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null && msg.what == WMFDialog.dlgResultYes) {
                    Launcher launcher = new Launcher(BaseMainActivity.this);
                    Launcher.launchEmailClient(BaseMainActivity.this, getString(R.string.feed_back_email), "Inquiry from Android App", launcher.getFeedBackEmail());
                }
            }
        };
        new WMFDialog(this, handler, getString(R.string.feedback), getString(R.string.would_you_like_send_feedback_), WMFDialog.dlgTypeYesNo);
    }

    private void onAboutUs() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    private void openSetting() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    /**
     * Steps are tried in order: pop the fragment back stack; close an open drawer unless the last
     * exit toast is under 2 s old; reset the menu choice to BASHBOARD, which swaps no fragment;
     * otherwise run onExit and open the drawer. Example: at the dashboard, a press at 10,000 ms
     * toasts, stores 10,000 and opens the drawer. A press at 11,000 then skips closing (10,000 +
     * 2,000 > 11,000) and exits, while a press at 12,500 only closes the drawer.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)
                && mBackPressed + TIME_INTERVAL <= System.currentTimeMillis()) {
            mDrawerLayout.closeDrawers();
        } else if (mainMenuAdapter.getChoiceAction() != Const.BASHBOARD) {
            mainMenuAdapter.setChoiceAction(Const.BASHBOARD);
        } else {
            onExit();
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * A second press within TIME_INTERVAL of the stored time performs the default back action;
     * otherwise the toast is shown and the time recorded, starting a new 2 s window.
     */
    void onExit() {
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), "Press again to exit", Toast.LENGTH_SHORT).show();

            mBackPressed = System.currentTimeMillis();
        }
    }

    void openMyMeeting() {
        Intent intent = new Intent(this, MyMeetingActivity.class);
        startActivity(intent);
    }

    private void openMyActivity() {
        MyActivitiesFragment myActivitiesFragment = MyActivitiesFragment.newInstance();
        replaceFragment(myActivitiesFragment, false);
    }

    /**
     * Nothing opens when the proxy holds no profile, and the key_profile_id extra is added only
     * for a non-empty id.
     */
    private void openMyProfile() {
        ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        Intent intent = new Intent(this, ProfileFragmentActivity.class);
        if (profileProxy.getProfile() != null && !TextUtils.isEmpty(profileProxy.getProfile().getId())) {
            intent.putExtra("key_profile_id", profileProxy.getProfile().getId());
        }
        if (profileProxy.getProfile() != null) {
            startActivity(intent);
        }
    }

    private void openTransport() {
        setTitle(getResources().getString(R.string.transport));
        TransportFragment transportFragment = TransportFragment.newInstance();
        replaceFragment(transportFragment, false);
    }

    private void openOneEventAppEvent(int cons) {
        // The event id from OneEventAppUtil travels as the EVENT_ID_TAG extra.
        if (cons == AppContract.getOneAppFlavorType(this) && "KIOF".equals(AppContract.getOneAppFlavorName(this))) {
            Intent intent = new Intent(this, EventDetailsActivity.class);
            intent.putExtra("EVENT_ID_TAG", OneEventAppUtil.getEventId(this));
            startActivity(intent);
        }
    }

    /**
     * For String arguments this overload is chosen over Activity.setTitle(CharSequence), so those
     * calls set the action bar title rather than the activity's, and do nothing while there is no
     * action bar.
     */
    private void setTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    private void openQrScan() {
        Intent intent = new Intent(this, CameraActivity.class);
        startActivity(intent);
    }

    private void openTaxi() {
        Intent intent = new Intent(this, MainTaxiActivity.class);
        startActivity(intent);
    }

    /**
     * The share menu is inflated only for the one-event KIOF app; returning true shows the menu
     * even when it stays empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (AppContract.ONE_EVENT_APP_TYPE == AppContract.getOneAppFlavorType(this) && "KIOF".equals(AppContract.getOneAppFlavorName(this))) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.event_details_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the home button first and consumes it.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.share_event:
                // A database failure while sharing is printed, and the item still passes on to the
                // superclass.
                try {
                    onEventShareButton();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onEventShareButton() throws SQLException {
        // The helper is obtained and released as a pair, with the release in finally so the
        // helper's reference count stays balanced even when the query throws.
        DatabaseHelper helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        Event event;
        try {
            Dao<Event, String> dao = helper.getDao(Event.class);
            // Takes the first Event whose event_id column equals the configured one-event id, or
            // null when none matches.
            event = dao.queryBuilder().where().eq("event_id", OneEventAppUtil.getEventId(this)).queryForFirst();
        } finally {
            OpenHelperManager.releaseHelper();
        }

        // With no matching event, nothing is shared.
        if (event != null) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");

            Time time = new Time();
            // startDate is in seconds, and the 1000L factor makes the product a long, since
            // 1,500,000,000 s times 1000 would overflow int.
            time.set(event.getStartDate() * 1000L);
            // The share_event_msg template is filled with the name, the start as day.month.year
            // hour:minute (Time.format's strftime-style pattern), the place and the city.
            String string = String.format(getResources().getString(R.string.share_event_msg), event.getName(), time.format("%d.%m.%Y %H:%M"), event.getWhere(), event.getCity());

            String url = event.getPageUrl();
            // A null or empty page URL becomes "", so the shared text never contains the word
            // null.
            if (TextUtils.isEmpty(url)) {
                url = "";
            }
            i.putExtra(Intent.EXTRA_TEXT, String.format("%s  %s", string, url));

            // createChooser lets the user pick the target app each time rather than using a
            // default.
            startActivity(Intent.createChooser(i, "Share link"));
        }
    }

    public void openEventDetailsDescription() {
        Intent intent = new Intent(this, EventDetailsDescriptionActivity.class);
        startActivity(intent);
    }

    /**
     * Takes the permission fragment off before opening the scanner.
     */
    @Override
    public void permissionGranted() {
        removePermissionFragment();
        openQrScan();
    }

    @Override
    public void permissionDenied() {
        removePermissionFragment();
    }

    /**
     * Committing after state is saved throws IllegalStateException, which is logged instead of
     * crashing; mPermissionFragment keeps its reference afterwards.
     */
    private void removePermissionFragment() {
        if (mPermissionFragment != null) {
            try {
                getSupportFragmentManager().beginTransaction().remove(mPermissionFragment).commit();
            } catch (IllegalStateException e) {
                L.e(e.toString());
            }
        }
    }
}
