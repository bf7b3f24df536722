/*
 * Settings screen that loads notification, geolocation and language preferences from
 * UserPreferences into switches and checkboxes, writes each change back, and handles logout and
 * language change. onCreate binds the views and sets their checked states from preferences before
 * it attaches this activity as the shared change listener, so that first load writes nothing back.
 * Each later toggle goes through onCheckedChanged, which stores the matching preference and, for
 * the geo switch, also starts or stops SendUserEventsLocationService. Logout clears stored
 * credentials and local data and opens the login screen in a new task. A language choice is saved
 * and the process is then restarted.
 */
package org.brirelia.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.Session;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.chat.entity.NewChatMessage;
import org.brirelia.activities.login.LoginFragmentActivity;
import org.brirelia.model.Model;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.services.SendUserEventsLocationService;
import org.brirelia.vkontakte.Account;

/**
 * This activity is the single listener for every switch and checkbox, and onCheckedChanged tells
 * them apart by view id.
 */
public class SettingActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {


    Switch eventsSwitch, geoSwitch;
    CheckBox eventDayPush, eventHourPush;
    TextView language;
    RelativeLayout eventPushLayout,meetingLayout,transportLayout;
    Switch meetingSwitch, transportSwitch;
    LinearLayout eventLayout;
    CardView geoLayout,notificationLayout;
    /**
     * The field is static, is set in onCreate and is read by restartApp to relaunch the app, so it
     * stays null until the first onCreate.
     */
    public static String PACKAGE_NAME;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        PACKAGE_NAME = getApplicationContext().getPackageName();
        // This call must run first, because every later call reads the view fields it fills.
        initWidgets();
        initToolbar();
        // This runs before initEventSwitch attaches the listeners, so setting the stored states
        // here fires no onCheckedChanged writes.
        updateChecks();
        initEventSwitch();
        showlanguage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish();
                break;
            default:

                break;
        }
        // Every item, including home after finish(), is still passed to the base class.
        return super.onOptionsItemSelected(item);
    }


    private void initEventSwitch() {
        eventsSwitch.setOnCheckedChangeListener(this);

        eventDayPush.setOnCheckedChangeListener(this);
        eventHourPush.setOnCheckedChangeListener(this);
        meetingSwitch.setOnCheckedChangeListener(this);
        transportSwitch.setOnCheckedChangeListener(this);
        geoSwitch.setOnCheckedChangeListener(this);

        // The day/hour checkbox block starts out visible only when the stored events flag is on,
        // the same rule a toggle applies through setEventNotificationsPreferences.
        if (UserPreferences.getNotoficationEventsSwitchState()) {
            eventPushLayout.setVisibility(View.VISIBLE);
        } else {
            eventPushLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The master events flag and both the day-before and hour-before flags all get the same state,
     * and then all widgets are reloaded. Since the listeners are attached by now, each setChecked
     * in updateChecks that really changes a checkbox fires onCheckedChanged, which writes the same
     * value again. For example, turning events on sets both checkboxes to true, and each callback
     * stores true.
     */
    private void setEventNotificationsPreferences(boolean state, int visability) {
        eventPushLayout.setVisibility(visability);
        UserPreferences.setNotificationEventsSwitchState(state);
        UserPreferences.setNotificationEventsDaysBeforeState(state);
        UserPreferences.setNotificationEventsHoursBeforeState(state);

        updateChecks();
    }

    /**
     * Pulls the checked state of each widget from UserPreferences.
     */
    private void updateChecks() {
        eventsSwitch.setChecked(UserPreferences.getNotoficationEventsSwitchState());
        eventDayPush.setChecked(UserPreferences.getNotoficationEventsDaysBeforeState());
        eventHourPush.setChecked(UserPreferences.getNotoficationEventsHoursBeforeState());
        meetingSwitch.setChecked(UserPreferences.getNotoficationMeetingsSwitchState());
        transportSwitch.setChecked(UserPreferences.getNotoficationTransportsSwitchState());
        geoSwitch.setChecked(UserPreferences.getEnableShowMyGPSLocation());
    }

    /**
     * Dispatches on the id of the widget that changed and stores its new state in the matching
     * preference. An id that is not listed skips straight to the final check.
     */
    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id) {
            case R.id.geoSwitch:
                // The flag and the location service change together: enabling starts
                // SendUserEventsLocationService and disabling stops it.
                if (geoSwitch.isChecked()) {
                    UserPreferences.setEnableShowMyGPSLocation(true);
                    startService(new Intent(SettingActivity.this, SendUserEventsLocationService.class));
                } else {
                    UserPreferences.setEnableShowMyGPSLocation(false);
                    stopService(new Intent(SettingActivity.this, SendUserEventsLocationService.class));
                }
                break;
            case R.id.events_switch:
                if (eventsSwitch.isChecked()) {
                    setEventNotificationsPreferences(true, View.VISIBLE);
                } else {
                    setEventNotificationsPreferences(false, View.GONE);
                }
                break;
            case R.id.event_push_day_check:
                if (eventDayPush.isChecked()) {
                    UserPreferences.setNotificationEventsDaysBeforeState(true);
                } else {
                    UserPreferences.setNotificationEventsDaysBeforeState(false);
                }
                break;
            case R.id.event_push_hour_check:
                if (eventHourPush.isChecked()) {
                    UserPreferences.setNotificationEventsHoursBeforeState(true);
                } else {
                    UserPreferences.setNotificationEventsHoursBeforeState(false);
                }
                break;
            case R.id.meeeting_switch:
                if(meetingSwitch.isChecked()){
                    UserPreferences.setNotificationMeetingsSwitchState(true);
                }else{
                    UserPreferences.setNotificationMeetingsSwitchState(false);
                }
                break;
            case R.id.transport_switch:
                if(transportSwitch.isChecked()){
                    UserPreferences.setNotificationTransportsSwitchState(true);
                }else{
                    UserPreferences.setNotificationTransportsSwitchState(false);
                }
                break;
        }

        // This check runs after every change, whichever widget changed. Once both checkboxes are
        // clear it turns the events switch off. That re-enters this method through events_switch
        // and calls setEventNotificationsPreferences(false, GONE), which hides the block. Example:
        // the day box is already clear and the user clears the hour box, so the hour flag is
        // stored as false and then the events switch flips to false. The loop ends because the
        // second setChecked(false) finds the switch already off and fires nothing.
        if (!eventDayPush.isChecked() && !eventHourPush.isChecked()) {
            eventsSwitch.setChecked(false);
        }
    }

    /**
     * The View parameter lets this method serve as a click handler. Only the positive button leads
     * to logout.
     */
    public void onShowLogoutDialog(View v){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getResources().getString(R.string.logout_dialog_msg));

        builder.setPositiveButton(getResources().getString(R.string.logout_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                logout();


            }
        });
        builder.setNegativeButton(getResources().getString(R.string.logout_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });


        builder.show();
    }

    private void logout() {

        // Clearing the profile runs on a background thread that is never waited for, so the steps
        // below go ahead while it may still be running.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                profileProxy.clearProfile();
            }
        }).start();

        resetPreference();
        stopGeoService();
        callFacebookLogout();
        Intent intent = new Intent(SettingActivity.this, LoginFragmentActivity.class);
        // CLEAR_TASK together with NEW_TASK makes the login activity the root of a new task and
        // removes this activity and the ones beneath it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        // This runs after finish(), which only schedules destruction, so this activity is still
        // usable as the context for the database helper.
        clearMessageTable();
    }

    private void stopGeoService(){
        Intent pushIntent = new Intent(SettingActivity.this, SendUserEventsLocationService.class);
        stopService(pushIntent);
    }
    /**
     * Gets the ORMLite helper and empties the NewChatMessage table. The finally block releases the
     * helper even when clearing throws, which keeps OpenHelperManager's acquire/release count
     * balanced.
     */
    private void clearMessageTable() {
        try {
            OpenHelperManager.getHelper(this, DatabaseHelper.class).clearTable(NewChatMessage.class);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * Acts only on an active session that is not closed or is open. closeAndClearTokenInformation
     * also removes the cached token, and close is then called as well.
     */
    private static void callFacebookLogout() {
        Session session = Session.getActiveSession();
        if (session != null && (!session.isClosed() || session.isOpened())) {
            session.closeAndClearTokenInformation();
            session.close();
        }
    }

    /**
     * Clears the login token, the Facebook token and its timestamps, the company code, the avatar
     * and several feature flags, and marks tags as needing to load again. It then resets the
     * stored Account through a new Account instance.
     */
    private void resetPreference() {
        UserPreferences.setToken(null);
        UserPreferences.setFacebookAccessExpires(0L);
        UserPreferences.setFacebookAccessToken(null);
        UserPreferences.setFacebookLastAccessUpdate(0L);
        UserPreferences.setLoginViaFacebook(false);
        UserPreferences.setCompanyCode(null);
        UserPreferences.setEnteredClubCode(false);
        UserPreferences.checkedMyGeolocationButton(false);
        UserPreferences.enableNotofocations(false);
        UserPreferences.setUserAvatarUrl(null);
        UserPreferences.setNeedLoadingTags(true);
        Account account = new Account();
        account.reset(this);
    }


    public void showLanguageDialog(View v) {
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(SettingActivity.this)
                .setTitle(getResources().getString(R.string.language_dialog_title))
                .setView(R.layout.dialog_choose_language_for_setting)
                .create();
        // The dialog is shown before its views are looked up because an AlertDialog built with
        // setView(layoutId) only inflates that layout when it is shown. A findViewById call before
        // that would return null.
        dialog.show();

        int id;
        // Chooses which radio button starts selected from the stored code, and an unknown code
        // selects English.
        switch (UserPreferences.getLanguage()) {
            case "en":
                id = R.id.btnLanguageEn;
                break;
            case "ru":
                id = R.id.btnLanguageRu;
                break;
            case "uk":
                id = R.id.btnLanguageUa;
                break;
            case "pl":
                id = R.id.btnLanguagePl;
                break;
            default:
                id = R.id.btnLanguageEn;
        }


        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.rgLanguages);
        radioGroup.check(id);
        Button btnChooseLanguage = (Button) dialog.findViewById(R.id.btnChooseLanguage);
        btnChooseLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.rgLanguages);
                int checkedRadioButton = radioGroup.getCheckedRadioButtonId();
                // Maps the selected button back to a stored code, where the Ua button stores "uk".
                // Any other id, including -1 when no button is selected, stores "en".
                switch (checkedRadioButton) {
                    case R.id.btnLanguageEn:
                        UserPreferences.setLanguage("en");
                        break;
                    case R.id.btnLanguageRu:
                        UserPreferences.setLanguage("ru");
                        break;
                    case R.id.btnLanguageUa:
                        UserPreferences.setLanguage("uk");
                        break;
                    case R.id.btnLanguagePl:
                        UserPreferences.setLanguage("pl");
                        break;
                    default:
                        UserPreferences.setLanguage("en");

                }


                dialog.dismiss();
                // The prompt flag is cleared so this choice counts as made. The activity is then
                // finished and relaunched, and restartApp ends the process.
                UserPreferences.setShowLangDialog(false);
                finish();
                startActivity(getIntent());
                showlanguage();
                restartApp();
            }


        });
        dialog.show();
    }



    /**
     * Sends the user to the home screen in a new, cleared task and asks the package manager's
     * launch intent to reopen this app. System.exit(0) then kills the current process, so the
     * reopened app runs in a new one.
     */
    private void restartApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        finish();
        openApp(this, PACKAGE_NAME);
        System.exit(0);
    }

    /**
     * Returns false and starts nothing when the package has no launch intent. Otherwise it adds
     * the launcher category, starts the intent and returns true.
     */
    private static boolean openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i == null) {
            return false;
        }
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(i);
        return true;
    }




    /**
     * Shows the display name for the stored language code. Any other code leaves the text view
     * unchanged.
     */
    private void showlanguage() {
       switch (UserPreferences.getLanguage()){
           case "en":
               language.setText(getResources().getString(R.string.language_en));
               break;
           case "ru":
               language.setText(getResources().getString(R.string.language_ru));
               break;
           case "uk":
               language.setText(getResources().getString(R.string.language_ua));
               break;
           case "pl":
               language.setText(getResources().getString(R.string.language_pl));
               break;

       }
    }


    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activityFragmentToolbar);
        // When the layout has no toolbar, this method does nothing. A press on the up arrow
        // reaches onOptionsItemSelected as android.R.id.home.
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setTitle(getString(R.string.menu_setting).toUpperCase());
                Resources res = getResources();
                Drawable upArrow = res.getDrawable(R.drawable.ic_arrow_white);
                if(upArrow != null){

                    // SRC_ATOP paints white only over the drawable's opaque pixels, so the arrow
                    // keeps its shape.
                    upArrow.setColorFilter(res.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    actionBar.setHomeAsUpIndicator(upArrow);

                }
            }

        }
    }
    private void initWidgets(){
        language = (TextView) findViewById(R.id.txtlanguage);
        eventsSwitch = (Switch) findViewById(R.id.events_switch);
        geoSwitch = (Switch) findViewById(R.id.geoSwitch);
        eventPushLayout = (RelativeLayout) findViewById(R.id.events_expanded_push);
        eventDayPush = (CheckBox) findViewById(R.id.event_push_day_check);
        eventHourPush = (CheckBox) findViewById(R.id.event_push_hour_check);
        meetingSwitch = (Switch) findViewById(R.id.meeeting_switch);
        transportSwitch =  (Switch) findViewById(R.id.transport_switch);


        geoLayout = (CardView) findViewById(R.id.geoLayout);
        notificationLayout = (CardView) findViewById(R.id.notification_layout);
        eventLayout = (LinearLayout) findViewById(R.id.eventLayout);
        meetingLayout =  (RelativeLayout) findViewById(R.id.meeetingLayout);
        transportLayout = (RelativeLayout) findViewById(R.id.transportLayout);
        initVisibilityPusLayouts();
    }
    /**
     * The geolocation card is hidden whatever the stored state, so geoSwitch stays bound but
     * cannot be seen. The three notification sections are made visible.
     */
    private void initVisibilityPusLayouts(){
        geoLayout.setVisibility(View.GONE);
        eventLayout.setVisibility(View.VISIBLE);
        meetingLayout.setVisibility(View.VISIBLE);
        transportLayout.setVisibility(View.VISIBLE);
    }

}
