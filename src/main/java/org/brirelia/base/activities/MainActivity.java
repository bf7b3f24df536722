/*
 * Hosts the main event screen and reacts to input from outside it: pushed intents, fragment
 * requests and an application-wide observable. onCreate shows the base event fragment, may stack
 * the profile editor, starts or stops the location service and subscribes to the observable, which
 * onDestroy unsubscribes. Incoming intents open the user's meetings, an event page, or a meeting
 * invitation or response dialog. The invitation dialog's buttons post the reply in the background,
 * schedule a reminder alarm or open the dialer. Observable values 1007 and 1010 open a profile or
 * an event page.
 */
package org.brirelia.base.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.tabs.BaseEventFragment;
import org.brirelia.activities.meeting.MeetingProxy;
import org.brirelia.activities.meeting.notification.MeetingNotificationTask;
import org.brirelia.activities.profile.fragment.EditProfileFragment;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.core.OnFragmentInteractionListener;
import org.brirelia.event.EventProxy;
import org.brirelia.hotels.fragments.BookingDetailsFragment;
import org.brirelia.hotels.fragments.FilterFragment;
import org.brirelia.hotels.fragments.HotelBookingCancelFragment;
import org.brirelia.hotels.fragments.SortDialog;
import org.brirelia.model.Model;
import org.brirelia.services.SendUserEventsLocationService;
import org.brirelia.transport.fragments.AirPlaneBookingDetailsFragment;
import org.brirelia.transport.fragments.TicketDetailsFragment;
import org.brirelia.transport.fragments.TripOfferFragment;
import org.brirelia.useractivity.TrainDetailsFragment;
import org.brirelia.utils.AppContract;
import org.brirelia.utils.DateFormatUtil;
import org.brirelia.utils.EWLoader;
import org.brirelia.utils.L;

public class MainActivity extends BaseMainActivity implements OnFragmentInteractionListener, Observer {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base event fragment is placed before checkProfile runs, so the profile editor, when
        // added, sits above it.
        replaceFragment(BaseEventFragment.newInstance(), false);
        showGeoDialog();
        startGeoService();
        checkProfile();
        initDrawerWidget();
        initObserver();
        // The drawer is forced open only on a fresh start. After a recreation, such as a rotation,
        // the saved state is present and the drawer is not opened here.
        if (savedInstanceState == null) {
            mDrawerLayout.openDrawer(Gravity.START);
        }

    }

    private void startGeoService() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Nothing happens when the preference is off. When it is on, the location service is
        // started if the GPS provider is enabled and stopped otherwise, checked on each onCreate.
        if (UserPreferences.getEnableShowMyGPSLocation()) {
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Intent pushIntent = new Intent(MainActivity.this, SendUserEventsLocationService.class);
                startService(pushIntent);
            } else {
                Intent pushIntent = new Intent(MainActivity.this, SendUserEventsLocationService.class);
                stopService(pushIntent);
            }
        }

    }

    private void showGeoDialog() {
    }

    @Override
    protected void onDestroy() {
        // Clears the application's events filter store and removes this activity from the
        // application observable. Without the removal, the application-wide observable would keep
        // a reference to the destroyed activity and keep calling update on it.
        super.onDestroy();
        ((BaseApplication) getApplication()).setEventsFilterStore(null);
        destroyObserver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // Intents without an action are ignored.
        if (action != null) {
            L.e("action: " + action);
            Bundle bundle = intent.getExtras();
            switch (action) {
                case "open_my_meeting_screen":
                    openMyMeeting();
                    break;
                case "friends_chekin":
                    // The event id arrives as a string extra and is converted to a long. A missing
                    // id skips navigation.
                    String eventId = bundle.getString("event_id");
                    if (eventId != null) {
                        openEventPage(Long.valueOf(eventId), false);
                    }
                    break;
                default:
                    // Any other action is treated as a possible meeting invitation or response.
                    // The intent's action is cleared only in this branch, after the dialogs are
                    // shown.
                    openInviteDialog(bundle);
                    intent.setAction(null);
                    break;
            }
        }
    }


    private void checkProfile() {
        try {
            // Skipped for the flavor named "KIOF". Otherwise the profile editor is pushed when the
            // launch intent has no extras, lacks PROFILE_TAG or carries IS_FIRST_LOGIN. Any
            // exception here is logged and the screen opens without the editor.
            if (!"KIOF".equals(AppContract.getOneAppFlavorName(this))) {
                Bundle bundle = getIntent().getExtras();
                if (bundle == null || !bundle.containsKey("PROFILE_TAG") || bundle.containsKey("IS_FIRST_LOGIN")) {
                    addFragment(EditProfileFragment.newInstance(), true);
                }
            }
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), "checkProfile : " + ex);
        }
    }

    protected void showMessage(String message) {
        // Every message is prefixed with "error : " and shown as a short toast.
        Toast.makeText(this, "error : " + message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFragmentInteraction(int fragmentId, Bundle bundle) {
        // Each known fragment id pushes the matching detail fragment. Id 126 instead shows a sort
        // dialog through the support fragment manager, and unknown ids are ignored.
        switch (fragmentId) {
            case 108:
                addFragment(TicketDetailsFragment.newInstance(bundle), true);
                break;

            case 109:
                addFragment(TripOfferFragment.newInstance(bundle), true);
                break;
            case 111:
                addFragment(TrainDetailsFragment.newInstance(bundle), true);
                break;
            case 112:
                addFragment(FilterFragment.newInstance(bundle), true);
                break;
            case 123:
                addFragment(AirPlaneBookingDetailsFragment.newInstance(bundle), true);
                break;
            case 125:
                addFragment(BookingDetailsFragment.newInstance(bundle), true);
                break;
            case 126:
                SortDialog sortDialog = SortDialog.newInstance(bundle);
                sortDialog.show(getSupportFragmentManager(), SortDialog.class.getName());
                break;
            case 128:
                addFragment(HotelBookingCancelFragment.newInstance(bundle), true);
                break;

        }
    }

    @Override
    public void showLoading(boolean isShow) {

    }

    private void initObserver() {
        // Paired with destroyObserver in onDestroy. java.util.Observable calls update on whichever
        // thread notifies it.
        getApp().getObservable().addObserver(this);
    }

    private void destroyObserver() {
        getApp().getObservable().deleteObserver(this);
    }


    public BaseApplication getApp() {
        return (BaseApplication) getApplicationContext();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Reads the state from the application observable rather than from the arguments. Only
        // 1007 and 1010 are handled; other values do nothing.
        int state = getApp().getObservable().getValue();
        switch (state) {
            case 1007:
                openUserProfile(String.valueOf(getApp().getObservable().getUserId()));
                break;
            case 1010:
                // The observable's user id field serves here as the event id, converted to a long,
                // together with its twitter-wall flag.
                openEventPage(Long.valueOf(getApp().getObservable().getUserId()), getApp().getObservable().isOpenTwitterwall());
                break;
        }
    }

    private void openUserProfile(String userId) {
        Intent intent = new Intent(this, ProfileFragmentActivity.class);
        // The profile screen receives the user id as a string under key_profile_id.
        intent.putExtra("key_profile_id", userId);
        startActivity(intent);
    }

    private void openEventPage(long id, boolean isOpenTwitterWall) {
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        // A stub event carrying only the id, one attendee and the "my" flag is stored as the open
        // event in the event proxy before the details screen starts.
        Event event = new Event();
        event.setEventId(id);
        event.setTotalPeople(1);
        event.setMy(true);
        eventProxy.setOpenEvent(event);

        Intent intent = new Intent(this, EventDetailsActivity.class);
        // The extra is put on the intent only when the flag is true.
        if (isOpenTwitterWall) {
            intent.putExtra("isOpenTwitterWall", isOpenTwitterWall);
        }
        startActivityForResult(intent, EVENT_DETAILS_RC);
    }

    /**
     * Request code passed with startActivityForResult when opening the event details screen.
     */
    public static final int EVENT_DETAILS_RC = 101;

    private void openInviteDialog(Bundle bundle) {

        // The invitation dialog needs all six keys, while the response dialog needs only
        // key_title. A bundle holding both sets shows both dialogs.
        if (bundle != null
                && bundle.containsKey("key_avatar_url")
                && bundle.containsKey("key_user_id")
                && bundle.containsKey("key_first_name")
                && bundle.containsKey("key_last_name")
                && bundle.containsKey("key_company")
                && bundle.containsKey("key_position")) {
            showMeetingDialog(bundle);
        }
        if (bundle != null && bundle.containsKey("key_title")) {
            showMeetingResponseDialog(bundle);
        }
    }

    private void showMeetingDialog(Bundle bundle) {
        // One formatter is shared by the time row and the accept button. getDate sets its time
        // zone to the device default before it is used.
        final SimpleDateFormat formatter = DateFormatUtil.getYyyyMMddEEEEHmmDateFormat();
        String firstName = bundle.getString("key_first_name");
        String lastName = bundle.getString("key_last_name");
        String company = bundle.getString("key_company");
        String position = bundle.getString("key_position");
        String msgUser = bundle.getString("key_msg");
        final String time = bundle.getString("key_timeStart");
        String place = bundle.getString("key_where");
        final String request = bundle.getString("request_id");
        String userAvatarUri = bundle.getString("key_avatar_url");
        final String phone = bundle.getString("phone");
        final String userId = bundle.getString("key_user_id");
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_meeting_invitation);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        ((TextView) dialog.findViewById(R.id.txtUserTitle)).setText(String.format("%s %s", firstName, lastName));
        ((TextView) dialog.findViewById(R.id.txtCompany)).setText(company);
        ((TextView) dialog.findViewById(R.id.txtPosition)).setText(position);
        // Tapping the name, or the avatar below, opens the sender's profile and closes the dialog.
        dialog.findViewById(R.id.txtUserTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.openUserProfile(userId);
                dialog.dismiss();
            }
        });
        // The message, time and place rows are each hidden when their value is empty.
        if (!TextUtils.isEmpty(msgUser)) {
            ((TextView) dialog.findViewById(R.id.msg)).setText(msgUser);
        } else {
            dialog.findViewById(R.id.msg).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(time)) {
            // The start time is parsed before formatting, so a value that is not a whole number
            // throws from getDate.
            Date date = getDate(formatter, time);
            String dateFormatted = formatter.format(date);
            ((TextView) dialog.findViewById(R.id.time)).setText(String.format("%s %s", getString(R.string.space), dateFormatted));
        } else {
            dialog.findViewById(R.id.time).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(place)) {
            ((TextView) dialog.findViewById(R.id.place)).setText(String.format("%s %s", getString(R.string.space), place));
        } else {
            dialog.findViewById(R.id.place).setVisibility(View.GONE);
        }
        final EditText msg = (EditText) dialog.findViewById(R.id.message);

        final ImageView userAvatar = (ImageView) dialog.findViewById(R.id.imgUserAvatar);
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.openUserProfile(userId);
                dialog.dismiss();
            }
        });


        userAvatar.setTag(userId);
        // The avatar is loaded only for a non-empty URL; otherwise the image from the layout
        // stays.
        if (userAvatarUri != null && userAvatarUri.length() > 0) {
            EWLoader.load(getApplicationContext(), userAvatarUri, userAvatar);
        }
        // All three buttons share this dialog, and accept and reject both send the text typed into
        // the message field.
        iniAcceptBtn(formatter, time, request, dialog, msg);
        initRejectBtn(request, dialog, msg);
        initCallBtn(phone, dialog);
        dialog.show();
    }

    // time is given in seconds since the epoch
    @NonNull
    private Date getDate(SimpleDateFormat formatter, String time) {
        // For example, "90" gives 90 * 1000 = 90000 ms after the epoch. The formatter is changed
        // as a side effect, so later format and parse calls use the device time zone.
        Long value = Long.parseLong(time);
        value = value * 1000;
        Date date = new Date(value);
        formatter.setTimeZone(TimeZone.getDefault());
        return date;
    }

    private void iniAcceptBtn(final SimpleDateFormat formatter, final String time, final String request, final Dialog dialog, final EditText msg) {
        Button btnAccept = (Button) dialog.findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Formatting and then parsing back drops any part of the start time that the
                    // formatter's pattern does not keep, before the reminder is computed.
                    Date date = getDate(formatter, time);
                    Calendar cal = Calendar.getInstance();
                    String time1 = formatter.format(date);
                    cal.setTime(formatter.parse(time1));
                    // remind ten minutes before the meeting
                    cal.add(Calendar.MINUTE, -10);
                    // For example, a meeting at 14:30 local time schedules the alarm for 14:20.
                    // Any failure in this block, including a request id that is not an int, is
                    // only logged, and the reply is still sent.
                    setMeetingNotificationTask(cal, request);
                } catch (Exception e) {
                    L.e("error in parse date");
                }

                // The text is read on the UI thread before the task starts, because views must not
                // be touched from doInBackground.
                final String messageText = msg.getText().toString();
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Status 1 marks acceptance; the reject button sends 0 for the same
                        // request.
                        BaseApplication.poster.sendMeetingResponse(request, 1, messageText);
                        return null;
                    }
                }.execute();
                dialog.dismiss();
                // Publishes 1009 on the application observable after the dialog closes. update in
                // this activity takes no action on that value.
                getApp().getObservable().setValue(1009);
            }
        });
    }

    private void setMeetingNotificationTask(Calendar cal, String request) {
        MeetingNotificationTask mnt = new MeetingNotificationTask(getApplicationContext());
        // The request id is parsed as an int and used as the alarm's id. The alarm time is the
        // calendar's epoch milliseconds.
        mnt.createAlarm(Integer.valueOf(request), cal.getTimeInMillis());
    }

    private void initRejectBtn(@Nullable final String request, final Dialog dialog, final EditText msg) {
        Button btnReject = (Button) dialog.findViewById(R.id.btnReject);
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a request id the button only closes the dialog. Otherwise the meeting is
                // removed locally by request id, and status 0 is posted in the background with the
                // typed text.
                if (request != null) {
                    MeetingProxy proxy = (MeetingProxy) Model.instance().getProxy("meeting.proxy");
                    proxy.deleteMeetingByRequestId(Long.valueOf(request));
                    final String messageText = msg.getText().toString();
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            BaseApplication.poster.sendMeetingResponse(request, 0, messageText);
                            return null;
                        }
                    }.execute();

                }
                dialog.dismiss();
            }
        });

    }

    private void initCallBtn(final String phone, final Dialog dialog) {
        Button btnCall = (Button) dialog.findViewById(R.id.call);
        // The call button is hidden when no phone number came with the invitation.
        if (TextUtils.isEmpty(phone)) {
            btnCall.setVisibility(View.GONE);
        } else {
            btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.this.makeCall(phone);
                }
            });

        }
    }

    private void makeCall(final String phone) {
        String uri = "tel:" + phone;
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call
        // itself.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }

    private void showMeetingResponseDialog(Bundle bundle) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_meeting_response);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        ((TextView) dialog.findViewById(R.id.txtTitle)).setText(bundle.getString("key_title"));
        ((TextView) dialog.findViewById(R.id.txtMsg)).setText(bundle.getString("key_msg"));

        // The response dialog only shows the title and message from the extras, and OK just closes
        // it.
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
