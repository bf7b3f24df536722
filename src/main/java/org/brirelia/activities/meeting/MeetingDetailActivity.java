/*
 * Shows one stored meeting and lets the user act on it. onCreate looks the meeting up in
 * MeetingProxy once, then showMeeting fills every view and calls showStatus, showGps and showMap
 * in turn. The GPS check box and the accept and reject actions change the same MeetingVO in
 * memory, write it through MeetingProxy and redraw only the part they changed, so the screen and
 * the stored row stay in step. The server call of an answer runs on an AsyncTask, and the screen
 * does not wait for it.
 */
package org.brirelia.activities.meeting;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import butterknife.ButterKnife;

import org.apache.commons.lang.StringUtils;
import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.activities.meeting.notification.MeetingNotificationTask;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.model.Model;
import org.brirelia.taxi.view.NestedMapView;
import org.brirelia.utils.DateFormatUtil;
import org.brirelia.utils.EWLoader;

/**
 * One meeting from the meeting table, opened from the meeting list with its request id (a String)
 * under "position": the other user, time, message, place and map, the GPS sharing of both sides,
 * and accept / reject for an invite still waiting for my answer.
 */
public class MeetingDetailActivity extends AppCompatActivity {
    /**
     * Lead time of the reminder set on accept: ten minutes, 600000 ms, taken off the start time in
     * confirmClick.
     */
    private static final long REMIND_BEFORE_MS = TimeUnit.MINUTES.toMillis(10);

    TextView messageTv;
    LinearLayout messageContainer;
    ImageView userAvatar;
    TextView addressTv;
    TextView userNameTv;
    TextView companyPositionTv;
    NestedMapView mapView;
    LinearLayout btnContainer;
    TextView confirmedTv;
    CheckBox allowGpsLocationCb;
    ImageView myGpsEnableCheckBoxIv;
    TextView myGpsEnableTv;
    TextView gpsEnableTv;
    TextView allowGpsLocationTv;
    TextView meetingDate;
    LinearLayout date_layout;
    Button btnConfirm;

    private MeetingProxy meetingProxy;
    private MeetingVO meeting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_detail);
        ButterKnife.bind(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.meeting_details);
        }
        meetingProxy = (MeetingProxy) Model.instance().getProxy(MeetingProxy.NAME);
        String requestId = getIntent().getStringExtra("position");
        // The extra is a decimal string parsed with Long.valueOf, so "42" looks up request 42 and
        // a non-numeric value throws NumberFormatException. A missing extra or an id the store
        // does not know leaves meeting null, and the activity closes before any view is filled.
        meeting = requestId == null ? null : meetingProxy.getMeetingByRequestId(Long.valueOf(requestId));
        if (meeting == null) {
            finish();
            return;
        }
        showMeeting();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showMeeting() {
        // StringUtils.join writes a null part as empty and trim drops the space left over, so a
        // meeting with only a first name shows just that name, with no "null" and no trailing
        // space.
        userNameTv.setText(StringUtils.join(new String[]{meeting.getFirstName(), meeting.getLastName()}, " ").trim());
        companyPositionTv.setText(StringUtils.join(new String[]{meeting.getPosition(), meeting.getCompanyName()}, " ").trim());
        if (!TextUtils.isEmpty(meeting.getUserAvatarUrl())) {
            EWLoader.load(this, meeting.getUserAvatarUrl(), userAvatar);
        }
        // Start dates are kept in seconds and Date wants milliseconds, so 1500000000 becomes
        // 1500000000000.
        Date date = new Date(TimeUnit.SECONDS.toMillis(meeting.getStartDate()));
        meetingDate.setText(DateFormatUtil.getHhMmDateFormat().format(date) + " "
                + DateFormatUtil.getDdMmmmDateFormat().format(date));
        messageContainer.setVisibility(TextUtils.isEmpty(meeting.getMessage()) ? View.GONE : View.VISIBLE);
        messageTv.setText(meeting.getMessage());
        addressTv.setText(meeting.getWhere());
        showStatus();
        showGps();
        showMap();
    }

    /**
     * The answer buttons are for the invited side of a waiting invite only.
     */
    private void showStatus() {
        MeetingEnum status = meeting.getStatus();
        // Visible by default; only IN_PROGRESS and DONE have a label, and every other status, such
        // as a rejected INGNORE, hides it.
        confirmedTv.setVisibility(View.VISIBLE);
        if (status == MeetingEnum.IN_PROGRESS) {
            confirmedTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_yellow), null, null, null);
            confirmedTv.setText(R.string.waiting_meeting_item);
        } else if (status == MeetingEnum.DONE) {
            confirmedTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_green), null, null, null);
            confirmedTv.setText(R.string.accept_meeting_item);
        } else {
            confirmedTv.setVisibility(View.GONE);
        }
        // Once an answer is given the status is no longer IN_PROGRESS, so the next call of this
        // method hides the buttons.
        btnContainer.setVisibility(status == MeetingEnum.IN_PROGRESS && !meeting.isOwner() ? View.VISIBLE : View.GONE);
    }

    /**
     * As in the meeting list: the owner's own flag is the owner one, the invited user's the invited
     * one. The check box shares my location for this meeting.
     */
    private void showGps() {
        // The two flags swap with the side: for the owner, mine is the owner flag and the other
        // user's is the invited one; for the invited user it is the other way round.
        boolean myGps = meeting.isOwner() ? meeting.isOwnerGpsLocation() : meeting.isInvitedGpsLocation();
        boolean otherGps = meeting.isOwner() ? meeting.isInvitedGpsLocation() : meeting.isOwnerGpsLocation();
        myGpsEnableTv.setText(myGps ? R.string.your_gps_on : R.string.your_gps_off);
        myGpsEnableCheckBoxIv.setImageResource(myGps ? R.drawable.ic_taxi_location_on : R.drawable.ic_taxi_location_off);
        gpsEnableTv.setText(otherGps ? R.string.gps_on : R.string.gps_off);
        allowGpsLocationTv.setText(myGps ? R.string.allow_showing_my_location : R.string.dont_allow_showing_my_location);
        // The listener is taken off while the box is set to the stored value, so drawing the
        // screen does not count as a user change and write the flag back to the store; it is put
        // back right after.
        allowGpsLocationCb.setOnCheckedChangeListener(null);
        allowGpsLocationCb.setChecked(myGps);
        allowGpsLocationCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (meeting.isOwner()) {
                    meeting.setOwnerGpsLocation(checked);
                    meetingProxy.updateMeetingOwnerGpsStatus(meeting.getRequestId(), checked ? 1 : 0);
                } else {
                    meeting.setInvitedGpsLocation(checked);
                    meetingProxy.updateMeetingInvitedStatus(meeting.getRequestId(), checked ? 1 : 0);
                }
                // Redraws labels and icon for the new value; the setChecked inside then gets the
                // value the box already has, with the listener off.
                showGps();
            }
        });
    }

    /**
     * The map and the route are shown only for a meeting with a place on the map.
     */
    private void showMap() {
        // A place is any coordinate pair that is not both zero; toMeeting stores 0 for missing
        // coordinates, so for such a meeting the map and the route button hide.
        final boolean hasPlace = meeting.getLat() != 0 || meeting.getLng() != 0;
        mapView.setVisibility(hasPlace ? View.VISIBLE : View.GONE);
        findViewById(R.id.get_directions_container).setVisibility(hasPlace ? View.VISIBLE : View.GONE);
        if (hasPlace) {
            mapView.setViewParent(mapView.getParent().getParent());
            // A MapView draws nothing until the host forwards its lifecycle; onCreate gets null
            // since no map state is kept, and onResume is called here as this activity forwards no
            // other lifecycle call to the map except onDestroy.
            mapView.onCreate(null);
            mapView.onResume();
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    LatLng place = new LatLng(meeting.getLat(), meeting.getLng());
                    googleMap.addMarker(new MarkerOptions().position(place));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 16.0f));
                }
            });
        }
    }

    void onUserAvatarClick() {
        Intent intent = new Intent(this, ProfileFragmentActivity.class);
        intent.putExtra("key_profile_id", String.valueOf(meeting.getUserId()));
        startActivity(intent);
    }

    /**
     * Accepts: the answer goes to the server, the status is saved and the reminder is set ten minutes
     * before the meeting.
     */
    void confirmClick() {
        // answer saves DONE and redraws before the alarm is set. Example: a start of 1500000000 s
        // gives 1500000000000 ms, minus 600000, so the alarm is at 1499999400000.
        answer(1, MeetingEnum.DONE);
        long remindAt = TimeUnit.SECONDS.toMillis(meeting.getStartDate()) - REMIND_BEFORE_MS;
        new MeetingNotificationTask(getApplicationContext()).createAlarm(meeting.getRequestId(), remindAt);
    }

    void cancelClick() {
        answer(0, MeetingEnum.INGNORE);
    }

    private void answer(final int response, MeetingEnum status) {
        final String requestId = String.valueOf(meeting.getRequestId());
        // The server call runs off the main thread and its outcome is not read; the steps after
        // execute() run at once, so the local status changes whatever the server answers.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                BaseApplication.poster.sendMeetingResponse(requestId, response, "");
                return null;
            }
        }.execute();
        meeting.setStatus(status);
        meetingProxy.saveMeeting(meeting);
        ((BaseApplication) getApplicationContext()).getObservable().setValue(1009);
        showStatus();
    }

    void onRouteBtnClick() {
        // The destination is "lat,lng" in Java's double text, e.g. daddr=55.75,37.62; ACTION_VIEW
        // lets the system pick an app that can open the link.
        Uri route = Uri.parse("http://maps.google.com/maps?daddr=" + meeting.getLat() + "," + meeting.getLng());
        startActivity(new Intent(Intent.ACTION_VIEW, route));
    }

    @Override
    protected void onDestroy() {
        // Forwards the activity's destruction to the map view when the field is set.
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }
}
