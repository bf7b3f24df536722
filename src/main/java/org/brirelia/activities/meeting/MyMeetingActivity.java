/*
 * Hosts the user's meeting screens: a toolbar showing the user's avatar and name, a meeting list
 * fragment in fragment_container, and a details fragment that replaces it when a meeting is chosen
 * and no separate details pane exists. onCreate builds the toolbar, adds the list fragment only on
 * a fresh start, and registers the activity with the application-wide Observable. onDestroy
 * removes that registration. The list reports choices back through onMeetingSelected, and
 * analytics start and stop are reported from onStart and onStop.
 */
package org.brirelia.activities.meeting;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang.StringUtils;
import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.meeting.fragments.MyMeetingDetailsFragment;
import org.brirelia.activities.meeting.fragments.MyMeetingListFragment;
import org.brirelia.activities.meeting.interfaces.OnSelectedListener;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.utils.EWLoader;
import org.brirelia.utils.L;

public class MyMeetingActivity extends AppCompatActivity implements Observer, OnSelectedListener {

    /**
     * Intent extra keys; initItemListFragment copies both into the list fragment's arguments under
     * the same names.
     */
    public static final String KEY_ONLY_EVENT_MEETING = "key_only_event_meeting";
    public static final String KEY_EVENT_ID = "key_event_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_main_activity);
        initToolbar();
        initToolbarHead();
        // The container check skips fragment setup for layouts without fragment_container.
        if (findViewById(R.id.fragment_container) != null) {
            // On recreation the fragment manager restores the list fragment itself, so adding
            // another would stack a duplicate. This early return also skips initObserver, so a
            // recreated activity is not registered with the Observable.
            if (savedInstanceState != null) {
                return;
            }
            initItemListFragment();
        }
        initObserver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow just closes this activity rather than navigating to a parent
            // screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activityFragmentToolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setTitle(getString(R.string.my_meetings));
                Resources res = getResources();
                // The arrow drawable is tinted white with SRC_ATOP, which keeps its shape and
                // replaces its colour before it becomes the up indicator.
                Drawable upArrow = res.getDrawable(R.drawable.ic_arrow_white);
                if (upArrow != null) {
                    upArrow.setColorFilter(res.getColor(R.color.white),
                            PorterDuff.Mode.SRC_ATOP);
                    actionBar.setHomeAsUpIndicator(upArrow);
                }
            }
        }
    }

    private void initToolbarHead() {
        // The profile proxy is fetched from the shared Model by the "profile.proxy" key; with no
        // profile or an empty avatar URL, the avatar view keeps its layout default.
        ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        Profile profile = profileProxy.getProfile();
        if (profile != null) {
            String myAvatarUrl = profile.getAvatarUrl();
            L.e(myAvatarUrl);
            if (!TextUtils.isEmpty(myAvatarUrl)) {
                ImageView myAvatarView = (ImageView) findViewById(R.id.imgUserAvatarDrawer);
                EWLoader.load(this, myAvatarUrl, myAvatarView);
            }
        }
        // The name row is filled only when both names are non-null. Joining with a space and
        // trimming drops the stray space, e.g. "Ann" and "" give "Ann".
        if (UserPreferences.getUserFirstName() != null && UserPreferences.getUserLastName() != null) {
            TextView textView = (TextView) findViewById(R.id.textViewUserName);
            textView.setText(StringUtils.join(new String[]
                    {UserPreferences.getUserFirstName(), UserPreferences.getUserLastName()}, " ").trim());
            Fonts.setFontRobotoThin(textView, this);
        }
    }

    private void initItemListFragment() {
        MyMeetingListFragment itemListFragment = new MyMeetingListFragment();
        Bundle bundle = new Bundle();
        // Missing extras default to false and 0, so a plain launch shows the list without the
        // event-only restriction.
        bundle.putBoolean(KEY_ONLY_EVENT_MEETING, getIntent().getBooleanExtra(KEY_ONLY_EVENT_MEETING, false));
        bundle.putLong(KEY_EVENT_ID, getIntent().getLongExtra(KEY_EVENT_ID, 0));
        itemListFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                itemListFragment).commit();
    }


    /**
     * Its View parameter matches the signature of a layout onClick handler. It opens the profile
     * activity with a flag asking it to start in edit mode.
     */
    public void openEditProfile(View v) {
        Intent intent = new Intent(this, ProfileFragmentActivity.class);
        intent.putExtra("is_start_edit_activity", true);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps the application's Observable from holding on
        // to a destroyed activity.
        destroyObserver();
        super.onDestroy();
    }

    public class Const {
        public static final int RESULT_VIEW = 0;
        public static final int NO_RESULT_VIEW = 1;
        public static final int NO_RESULT_VIEW_AFTER_SEARCH = 2;
    }

    private void initObserver() {
        // The Observable belongs to the application object, so it outlives this activity and must
        // be left again in destroyObserver.
        getApp().getObservable().addObserver(this);
    }

    private void destroyObserver() {
        getApp().getObservable().deleteObserver(this);
    }

    public BaseApplication getApp() {
        return (BaseApplication) getApplicationContext();
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    @Override
    public void onMeetingSelected(int position) {
        // A non-null article_fragment means the layout already shows a details pane; in that case
        // this method does nothing.
        MyMeetingDetailsFragment articleFrag = (MyMeetingDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.article_fragment);
        if (articleFrag == null) {
            MyMeetingDetailsFragment newFragment = new MyMeetingDetailsFragment();
            Bundle args = new Bundle();
            newFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The position is put after setArguments, which still works because the fragment holds
            // the same Bundle object.
            args.putInt("position", position);
            transaction.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim, R.anim.pop_enter_anim, R.anim.pop_exit_anim);
            transaction.replace(R.id.fragment_container, newFragment);
            // Adding to the back stack lets Back pop the details fragment and return to the list
            // instead of closing the activity.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}
