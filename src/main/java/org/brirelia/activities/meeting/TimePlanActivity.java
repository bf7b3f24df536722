/*
 * Shows one day of meeting slots, merges the current user's schedule and another user's schedule
 * into them, and sends a meeting invite when a free future slot is tapped. Slots come from one of
 * two sources: with a table that has days, they run from the search day at the table's replacement
 * step until the first day's end; otherwise there are 96 quarter-hour slots starting at midnight.
 * The calendar cursor calAlarm, the slot list timePlanList and the tapped time choiceDate are
 * shared fields, so several methods rebuild or mutate them. Two schedule loads run for each range
 * and write statuses into the slot list, and a successful invite ends the activity with RESULT_OK.
 */
package org.brirelia.activities.meeting;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.Map;
import org.brirelia.activities.event.fragment.entity.Table;
import org.brirelia.activities.event.fragment.entity.TableDay;
import org.brirelia.activities.meeting.adapter.DateMeetingSpinnerAdapter;
import org.brirelia.activities.meeting.adapter.TimePlanAdapter;
import org.brirelia.activities.meeting.api.LoadUserTimePlanTask;
import org.brirelia.activities.meeting.api.SendInviteTask;
import org.brirelia.activities.meeting.db.Meeting;
import org.brirelia.activities.profile.fragment.api.ProfileJSONRequest;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.utility.util.ProfileUtil;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.DateFormatUtil;
import org.brirelia.utils.EWLoader;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;
import org.brirelia.utils.WMFDatePickerDialog;

public class TimePlanActivity extends AppCompatActivity {

    public static final String MEETING_ADDRESS_KEY = "MEETING_ADDRESS_KEY";
    public static final String MEETING_MESSAGE_KEY = "MEETING_MESSAGE_KEY";
    public static final String WHERE_TYPE_KEY = "where_type";
    public static final String EVENT_START_TIME = "EVENT_START_TIME";
    public static final String EVENT_END_TIME = "EVENT_END_TIME";
    public static final String EVENT_ID = "event_id";
    /**
     * 96 slots of INTERVAL (15) minutes cover 1440 minutes, exactly one day from midnight to the
     * next midnight.
     */
    private static final int TIME_PLAN_SIZE = 96;
    private static final int REQUEST_CODE = 96;
    /**
     * Cursor that initPlanList moves forward one slot at a time, so after a build it points at the
     * end of the last slot, not at the searched day; setSearchDay and the date picker reset it
     * before each rebuild.
     */
    private Calendar calAlarm = Calendar.getInstance();

    /**
     * Seconds of the picked day's midnight and 23:59:59; both stay 0 until a date is chosen in the
     * picker, and timeStart is passed to a new adapter as its start time.
     */
    private long timeStart = 0;
    private long timeEnd = 0;

    /**
     * Read from a long extra and narrowed to int, then sent with each invite.
     */
    int eventId;

    /**
     * Child indexes for the ViewFlipper passed to setDisplayedChild.
     */
    class Const {
        static final int LOADING = 0;
        static final int NO_INTERNET_CONNECTION = 1;
        static final int LIST_RESULT = 2;
    }

    /**
     * Start of the tapped slot; getBaseInvite derives the invite's start, end and meeting time
     * from it, so it must be set before sendInvite runs.
     */
    private Date choiceDate;
    private ViewFlipper viewFlipper;
    private RecyclerView recyclerView;
    TimePlanAdapter adapter;
    private List<MeetingVO> timePlanList;
    private SimpleDateFormat dateFormat;
    private String userId;
    private TextView dataToolbarFrame;
    /**
     * Other user's profile, filled only when the profile request succeeds; until then invites go
     * out without the first and last name.
     */
    private Profile loadProfile;
    private Profile myProfile;
    private TextView noInetMess;
    private Table table;

    private final int INTERVAL = 15;

    /**
     * Spinner positions line up with table.getDays() because initSpinner adds the day starts in
     * the same iteration order as the list copied here.
     */
    private AdapterView.OnItemSelectedListener spinnerSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Loads both schedules for the selected day's start and end with time 0; the slot list
            // itself is not rebuilt for that day.
            loadSchedule(0, new ArrayList<>(table.getDays()).get(position).getStart(),
                    new ArrayList<>(table.getDays()).get(position).getEnd());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Intent extras must include a bundle with "key_user_id"; the table, event range, message,
     * place and map extras are optional.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_plan);

        noInetMess = (TextView) findViewById(R.id.no_internet_text);
        noInetMess.setVisibility(View.GONE);

        choiceDate = new Date();

        myProfile = ProfileUtil.getProfile();
        userId = getIntent().getExtras().getString("key_user_id");
        eventId = (int) getIntent().getLongExtra(EVENT_ID, 0);
        setVisibilityProgressBar(true);
        if (getIntent().hasExtra("table_key")) {
            table = (Table) getIntent().getExtras().getParcelable("table_key");
        }
        // The formatter must exist before initPlanList runs, because every slot's display time is
        // formatted with it.
        dateFormat = DateFormatUtil.getHhMmDateFormat();

        // Order matters: initToolbar needs table already read, and initHeader rebuilds the slot
        // list for the search day before initWidget binds that list to a new adapter; updateList
        // inside initHeader does nothing yet because recyclerView is still null.
        initToolbar();
        initPlanList();
        initHeader();
        initWidget();

        // With table days the spinner drives loading; a table without days loads the event range
        // from the extras; with no table both loads get 0 for time, start and end.
        if (table != null) {
            if (table.getDays() != null) {
                List<TableDay> tableDayList = new ArrayList<>(table.getDays());
                List<Long> dayList = new ArrayList<>();
                for (TableDay tableDay : tableDayList) {
                    dayList.add(tableDay.getStart());
                }
                initSpinner(dayList);
            } else {
                loadSchedule(0, getIntent().getLongExtra(EVENT_START_TIME, 0),
                        getIntent().getLongExtra(EVENT_END_TIME, 0));
            }
        } else {
            loadSchedule(0, 0, 0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                backStack();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void backStack() {
        finish();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        dataToolbarFrame = (TextView) findViewById(R.id.textInviteCurrentTime);

        // With a table the date is chosen from the spinner and the date text is hidden, so the
        // date picker opened from that text is reachable only when there is no table.
        if (table != null) {
            findViewById(R.id.dateSpinner).setVisibility(View.VISIBLE);
            dataToolbarFrame.setVisibility(View.GONE);
        } else {
            findViewById(R.id.dateSpinner).setVisibility(View.GONE);
            dataToolbarFrame.setVisibility(View.VISIBLE);
        }

        if (toolbar != null) {

            toolbar.setTitleTextColor(Color.WHITE);
            // Install the toolbar in the activity.
            setSupportActionBar(toolbar); //устанавливаем тулбар в активность

            // Action bar that wraps the toolbar.
            ActionBar actionBar = getSupportActionBar();  //активити-бар для тулбара
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                Resources res = getResources();
                Drawable upArrow = res.getDrawable(R.drawable.ic_arrow_white);

                if (upArrow != null) {
                    // SRC_ATOP tints the up arrow white while keeping its shape.
                    upArrow.setColorFilter(res.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    actionBar.setHomeAsUpIndicator(upArrow);
                }
            }

        }
    }

    /**
     * Items are the start times, in seconds, of the table's days.
     */
    private void initSpinner(List<Long> listEventIds) {
        DateMeetingSpinnerAdapter adapter = new DateMeetingSpinnerAdapter(this);
        adapter.addAll(listEventIds);

        Spinner spinner = (Spinner) findViewById(R.id.dateSpinner);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(spinnerSelectedListener);
    }

    /**
     * Fills the own side of the header from the stored profile, requests the other user's profile,
     * and sets the search day, which also rebuilds the slot list.
     */
    private void initHeader() {
        ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        Profile profile = profileProxy.getProfile();
        if (profile != null) {
            String myAvatarUrl = profile.getAvatarUrl();
            if (myAvatarUrl != null && myAvatarUrl.length() > 0) {
                ImageView myAvatarView = (ImageView) findViewById(R.id.userAvatar1);
                EWLoader.load(this, myAvatarUrl, myAvatarView);
            }
            TextView textViewEventDate = (TextView) findViewById(R.id.textViewEventDate);
            textViewEventDate.setText(profile.getName());
        }

        if (userId != null) {
            loadUserProfile(userId);
        }
        TextView currentTime = (TextView) findViewById(R.id.textInviteCurrentTime);
        Fonts.setFontRobotoRegular(currentTime, this);
        // Tapping the date text opens the date picker.
        currentTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shotTimeDialog();
            }
        });
        if (table != null) {
            // EVENT_START_TIME is in seconds, so it is converted to milliseconds for Date.
            setSearchDay(new Date(TimeUnit.SECONDS.toMillis(getIntent().getLongExtra(EVENT_START_TIME, 0))));
        } else {
            setSearchDay(new Date());
        }
    }

    /**
     * Builds the invite from the tapped slot and starts the send task; on success updateProfile
     * shows a toast, sets RESULT_OK and finishes.
     */
    private void sendInvite(MeetingVO meetingOBJ) {
        SendInviteTask inviteTask = new SendInviteTask() {

            @Override
            protected void onResult(MeetingVO result) {
                TimePlanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        L.d("done");
                        updateProfile();
                    }
                });
            }

            @Override
            protected void onError(Exception ex) {
                TimePlanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
                        // On failure the activity stays open and no result is set.
                    }
                });
            }
        };

        // Only the first element of the pair, the invite, is sent.
        Pair<MeetingVO, Meeting> pair = getBaseInvite(meetingOBJ);
        inviteTask.setInvite(pair.first, this, eventId);
        inviteTask.execute();
    }

    private Pair<MeetingVO, Meeting> getBaseInvite(MeetingVO meetingOBJ) {
        MeetingVO invite = new MeetingVO();
        Meeting meeting = new Meeting();

        // userId must hold a decimal integer; Integer.parseInt throws NumberFormatException
        // otherwise, including for null.
        invite.setUserId(Integer.parseInt(userId));

        // The message and place chosen on MeetingActivityNew come first; a message typed in the
        // slot replaces that message, and the slot's place is used when none came with the intent.
        invite.setMessage(getIntent().getStringExtra(MEETING_MESSAGE_KEY));
        if (getIntent().getIntExtra(WHERE_TYPE_KEY, 0) != 0) {
            invite.setWhereType(getIntent().getIntExtra(WHERE_TYPE_KEY, 0));
            invite.setWhere(getIntent().getStringExtra(MEETING_ADDRESS_KEY));
        }
        if (meetingOBJ != null) {
            if (meetingOBJ.getMessage() != null && meetingOBJ.getMessage().trim().length() > 0) {
                invite.setMessage(meetingOBJ.getMessage());
            }
            if (meetingOBJ.getWhereType() != 0 && invite.getWhereType() == 0) {
                invite.setWhereType(meetingOBJ.getWhereType());
                invite.setWhere(meetingOBJ.getWhere());
            }
        }

        // Every new invite starts IN_PROGRESS and is marked as owned by the sender below.
        invite.setStatus(MeetingEnum.IN_PROGRESS);
        if (loadProfile != null) {
            invite.setFirstName(loadProfile.getFirstName());
            invite.setLastName(loadProfile.getLastName());
        }
        // Empty or null company and position become empty strings.
        invite.setCompanyName(!TextUtils.isEmpty(myProfile.getCompany()) ? myProfile.getCompany() : "");
        invite.setPosition(!TextUtils.isEmpty(myProfile.getPosition()) ? myProfile.getPosition() : "");
        invite.setStartDate(getStartDate());
        invite.setEndDate(getEndDate());
        if (getIntent().hasExtra("map_tag")) {
            Map map = getIntent().getParcelableExtra("map_tag");
            invite.setLat(map.getMapLat());
            invite.setLng(map.getMapLng());
        }
        // Meeting time is choiceDate in whole seconds written as a decimal string.
        invite.setMeetingTime(String.valueOf(choiceDate.getTime() / 1000));
        invite.setUserAvatarUrl(myProfile.getAvatarUrl());
        invite.setOwner(true);

        // Converting seconds to a Date and back leaves the values unchanged, so startDay and
        // endDay hold the same seconds as the start and end dates, written as strings.
        Date endTime = new Date(invite.getEndDate() * 1000);
        Date startTime = new Date(invite.getStartDate() * 1000);

        invite.setStartDay("" + startTime.getTime() / 1000);
        invite.setEndDay("" + endTime.getTime() / 1000);

        return new Pair<>(invite, meeting);

    }

    /**
     * Return time in seconds (from java to server)
     */
    private long getStartDate() {
        return choiceDate.getTime() / 1000;
    }

    /**
     * Return time in seconds (from java to server)
     */
    private long getEndDate() {
        long t = choiceDate.getTime();
        // 60 * 15000 ms is 900000 ms, one 15-minute slot; a choice at 10:00:00 ends at 10:15:00,
        // 900 seconds later.
        Date slotEnd = new Date(t + (60 * 15000));
        return slotEnd.getTime() / 1000;
    }

    /**
     * Called after a successful send: toast, RESULT_OK for the caller, then finish.
     */
    private void updateProfile() {
        Toast.makeText(getApplicationContext(), "Message sent", Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Parses the response into a Profile with Gson, shows the other user's name and avatar, and
     * keeps the profile for invites.
     */
    private Response.Listener<JSONObject> mSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            loadProfile = GsonUtils.getGson().fromJson(response.toString(), Profile.class);
            // commons-lang join treats a null part as empty and trim drops the spare space, so
            // first name "Ann" with no last name shows as "Ann".
            String userName = StringUtils.join(new String[]{loadProfile.getFirstName(), loadProfile.getLastName()}, " ").trim();
            TextView userFullName2 = (TextView) findViewById(R.id.textView4);
            userFullName2.setText(userName);

            String userAvatarUrl = loadProfile.getAvatarUrl();

            if (!TextUtils.isEmpty(userAvatarUrl)) {
                ImageView userAvatar = (ImageView) findViewById(R.id.userAvatar2);
                EWLoader.loadWithoutHolder(TimePlanActivity.this, userAvatarUrl, userAvatar);
            }
        }
    };

    /**
     * Load user information by user id
     */
    private void loadUserProfile(final String userId) {
        // The error listener is null, so a failed request leaves the other user's name and avatar
        // unset.
        ProfileJSONRequest jsonRequest = new ProfileJSONRequest(this, userId, "1816", mSuccessListener, null);
        RequestQueueUtil.addRequest(this, jsonRequest);
    }

    /**
     * Moves the cursor to the given date, rebuilds the slots and pushes them to the adapter if it
     * exists, then writes the weekday and date into the header text.
     */
    private void setSearchDay(Date date) {
        calAlarm.setTime(date);
        initPlanList();
        updateList();
        String currentDate = DateFormatUtil.getDdMmmmYyyyDateFormat().format(date);
        String currentDay = DateFormatUtil.getEeeeDateFormat().format(date);
        TextView currentTime = (TextView) findViewById(R.id.textInviteCurrentTime);
        // Two lines: weekday above the upper-cased date.
        currentTime.setText(String.format("%s\n%s", currentDay, currentDate.toUpperCase()));
    }

    /**
     * An empty slot list is never pushed, so the adapter keeps its previous items when a table's
     * first day ends before the search time.
     */
    private void updateList() {
        if (recyclerView != null && adapter != null && timePlanList != null && timePlanList.size() > 0) {
            adapter.updateItems(timePlanList);
        }
    }

    /**
     * Creates a new adapter bound to the current timePlanList each time it runs; the date picker
     * calls it again so the adapter follows the newly built list.
     */
    private void initWidget() {
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper1);

        recyclerView = (RecyclerView) findViewById(R.id.listViewEvent);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new TimePlanAdapter(this, timePlanList);
        if (table != null) {
            adapter.setHasTable(true);
            adapter.setStartTime(getIntent().getLongExtra(EVENT_START_TIME, 0));
        } else {
            adapter.setStartTime(timeStart);
        }
        adapter.setOnItemClickListener(new TimePlanAdapter.OnTimeplanItemClickListener() {
            @Override
            public void onItemClick(MeetingVO meetingOBJ) {
                // Slots earlier than now are ignored without feedback; a tap still sets choiceDate
                // first.
                long time = meetingOBJ.getMeetingTimeMils();
                choiceDate.setTime(time);
                long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
                if (time >= currentTimeInMillis) {
                    // An invite is sent only when both the own status and the other user's status
                    // for the slot are FREE; any other combination shows "User is busy".
                    if (meetingOBJ.getStatus().equals(MeetingEnum.FREE) && meetingOBJ.getUserStatus().equals(MeetingEnum.FREE)) {
                        sendInvite(meetingOBJ);
                        Intent intent = new Intent();
                        onActivityResult(REQUEST_CODE, RESULT_OK, intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "User is busy", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Scrolls to the first slot whose time is not earlier than now; if every slot is past, the
     * list stays where it is.
     */
    private void selectListPosition(TimePlanAdapter adapter) {
        int size = adapter.getItems().size();
        for (int i = 0; i < size; i++) {
            long time = adapter.getItems().get(i).getMeetingTimeInMilis();
            long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
            if (time >= currentTimeInMillis) {
                recyclerView.scrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Builds a fresh list of FREE slots from calAlarm, advancing the cursor by one slot length per
     * item, each slot spanning [start, end) in seconds.
     */
    private void initPlanList() {
        if (timePlanList != null) {
            timePlanList = null;
        }
        timePlanList = new ArrayList<>();

        if (table != null && table.getDays() != null && table.getDays().size() > 0) {
            // Example: cursor at 10:00, replacement 30 and first day ending 12:00 gives slots
            // 10:00, 10:30, 11:00 and 11:30; after the last one the cursor equals 12:00 and the
            // strict comparison stops the loop.
            while (new ArrayList<>(table.getDays()).get(0).getEnd() > calAlarm.getTime().getTime() / 1000) {
                MeetingVO meeting = new MeetingVO();
                meeting.setStatus(MeetingEnum.FREE);
                meeting.setUserStatus(MeetingEnum.FREE);
                String strDate = dateFormat.format(calAlarm.getTime());
                meeting.setMeetingTimeMils(calAlarm.getTime().getTime());
                meeting.setStartDate(calAlarm.getTime().getTime() / 1000);
                // The end is read after advancing, so each slot's end equals the next slot's
                // start.
                calAlarm.add(Calendar.MINUTE, table.getReplacement());
                meeting.setEndDate(calAlarm.getTime().getTime() / 1000);
                meeting.setMeetingTime(strDate);
                timePlanList.add(meeting);
            }
        } else {
            if (table != null) {
                // A table without days starts from the event start day, cut back to midnight below.
                calAlarm.setTimeInMillis(getIntent().getLongExtra(EVENT_START_TIME, 0) * 1000);
            }
            // Cut the cursor back to midnight so the 96 slots cover the whole calendar day.
            calAlarm.set(Calendar.MINUTE, 0);
            calAlarm.set(Calendar.HOUR_OF_DAY, 0);
            calAlarm.set(Calendar.SECOND, 0);
            calAlarm.set(Calendar.MILLISECOND, 0);
            // Slot i starts i * 15 minutes after midnight, so slot 40 starts at 10:00 and slot 95
            // ends at the next midnight.
            for (int i = 0; i < TIME_PLAN_SIZE; i++) {
                MeetingVO meeting = new MeetingVO();
                meeting.setStatus(MeetingEnum.FREE);
                meeting.setUserStatus(MeetingEnum.FREE);
                String strDate = dateFormat.format(calAlarm.getTime());
                meeting.setMeetingTimeMils(calAlarm.getTime().getTime());
                meeting.setMeetingTime(strDate);
                meeting.setStartDate(calAlarm.getTime().getTime() / 1000);
                calAlarm.add(Calendar.MINUTE, INTERVAL);
                meeting.setEndDate(calAlarm.getTime().getTime() / 1000);
                timePlanList.add(meeting);
            }

        }

    }

    /**
     * Posts to the UI thread, so task callbacks can call it as well.
     */
    private void setVisibilityProgressBar(final boolean isVisibility) {

        TimePlanActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isVisibility) {
                    findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.progressBarLayout).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Starts the own-schedule task for the range and immediately starts the other user's task for
     * the same range; both write into timePlanList, and only this one hides the progress bar on
     * success.
     */
    private void loadSchedule(long time, long startTime, long endTime) {
        LoadUserTimePlanTask loadMyTask = new LoadUserTimePlanTask() {

            @Override
            protected void onResult(List<MeetingVO> result) {
                MeetingVO meetingResult;
                int size = result.size();
                for (int indexResult = 0; indexResult < size; indexResult++) {
                    meetingResult = result.get(indexResult);
                    long startDate = meetingResult.getStartDate();

                    // Results are merged only when there are fewer entries than slots; otherwise
                    // all are skipped and the slots stay FREE.
                    if (size < timePlanList.size()) {

                        L.e("nodeID" + startDate);
                        for (MeetingVO meeting : timePlanList) {
                            // A slot matches when the entry's start falls in [slot start, slot
                            // end); with a 10:00–10:15 slot, an entry starting at 10:05 matches.
                            if (meeting.getStartDate() <= meetingResult.getStartDate() && meeting.getEndDate() > meetingResult.getStartDate()) {
                                meeting.setStatus(meetingResult.getStatus());
                                meeting.setFirstName(meetingResult.getFirstName());
                                meeting.setLastName(meetingResult.getLastName());
                                meeting.setUserAvatarUrl(meetingResult.getUserAvatarUrl());
                                meeting.setRequestId(meetingResult.getRequestId());

                                // The matched slot takes the entry's own start, end and start day,
                                // so its span follows the booked meeting instead of the grid.
                                meeting.setStartDate(meetingResult.getStartDate());
                                meeting.setEndDate(meetingResult.getEndDate());
                                meeting.setStartDay(meetingResult.getStartDay());
                            }
                        }

                        L.d(meetingResult.toString());
                    }
                }
                // Refreshes the list, scrolls to the first current slot, shows the list child and
                // hides the progress bar.
                TimePlanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.getAdapter().notifyDataSetChanged();
                        selectListPosition((TimePlanAdapter) recyclerView.getAdapter());
                        TimePlanActivity.this.viewFlipper.setDisplayedChild(Const.LIST_RESULT);
                        setVisibilityProgressBar(false);
                    }
                });

            }

            @Override
            protected void onError(Exception ex) {
                TimePlanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noInetMess.setVisibility(View.VISIBLE);
                    }
                });
                setVisibilityProgressBar(false);
            }

        };

        loadMyTask.setTime(time);
        loadMyTask.setStartTime(startTime);
        loadMyTask.setEndTime(endTime);

        loadMyTask.execute();

        // Passes the same range so both schedules map onto the same slots.
        loadUserSchedule(userId, startTime, endTime);

    }

    /**
     * Loads the other user's schedule and copies each entry's status into the userStatus of every
     * slot whose [start, end) contains the entry's start.
     */
    private void loadUserSchedule(String userId, long startTime, long endTime) {
        LoadUserTimePlanTask loadUserScheduleTask = new LoadUserTimePlanTask() {

            @Override
            protected void onResult(List<MeetingVO> result) {
                // A null result with an adapter just refreshes and shows the list.
                if (result == null && adapter != null) {
                    adapter.notifyDataSetChanged();
                    viewFlipper.setDisplayedChild(Const.LIST_RESULT);
                } else {
                    MeetingVO resultMeeting;
                    int size = result.size();
                    for (int index = 0; index < size; index++) {
                        resultMeeting = result.get(index);
                        long startDate = resultMeeting.getStartDate();

                        L.e("nodeID" + startDate);
                        for (MeetingVO meeting : timePlanList) {
                            // Unlike the own schedule, this merge has no size check and changes
                            // only userStatus, leaving the slot times untouched.
                            if (meeting.getStartDate() <= resultMeeting.getStartDate() && meeting.getEndDate() > resultMeeting.getStartDate()) {
                                meeting.setUserStatus(resultMeeting.getStatus());
                                L.d(meeting.toString());
                            }
                        }

                    }
                    // The progress bar is left to the own-schedule load on success.
                    TimePlanActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            selectListPosition(adapter);
                            viewFlipper.setDisplayedChild(Const.LIST_RESULT);
                        }
                    });
                }

            }

            // On failure the list is still shown with whatever statuses it has.
            @Override
            protected void onError(Exception ex) {

                TimePlanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewFlipper.setDisplayedChild(Const.LIST_RESULT);
                    }
                });
                setVisibilityProgressBar(false);
            }
        };

        loadUserScheduleTask.setUserId(userId);
        loadUserScheduleTask.setStartTime(startTime);
        loadUserScheduleTask.setEndTime(endTime);

        loadUserScheduleTask.execute();

    }

    /**
     * Picker starts on today and cannot go earlier than the current date; a chosen day reloads
     * slots and both schedules for that day.
     */
    private void shotTimeDialog() {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

        // date picker dialog
        final WMFDatePickerDialog dialog = new WMFDatePickerDialog(
                this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // Midnight of the chosen day; HOUR_OF_DAY is set after HOUR, so the hour ends up 0
                // either way.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                //set zero on each parameter
                c.set(Calendar.HOUR, 0);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);

                // The cursor is replaced before rebuilding, and setSearchDay below builds the list
                // again from the same midnight, so the second list is the one kept.
                calAlarm = c;
                initPlanList();
                long time = calAlarm.getTimeInMillis() / 1000;

                // timeStart and time both hold the chosen day's midnight in seconds.
                timeStart = startDate(year, monthOfYear, dayOfMonth);
                setSearchDay(new Date(timeStart * 1000));
                timeEnd = endDate(year, monthOfYear, dayOfMonth);
                loadSchedule(time, timeStart, timeEnd);
                // A new adapter is created on the list that setSearchDay built, replacing the one
                // from onCreate.
                initWidget();
            }
        }, mYear, mMonth, mDay);
        dialog.setMinDate(new Date());
        dialog.show();
    }


    /**
     * Returns the midnight at the start of the given day, in seconds.
     */
    private long startDate(int year, int monthOfYear, int dayOfMonth) {

        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        //set zero on each parameter
        c.set(Calendar.HOUR, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTimeInMillis() / 1000;

    }

    /**
     * Returns 23:59:59 of the given day in seconds; milliseconds are not cleared but the division
     * drops them, so the range spans 86399 seconds from startDate.
     */
    private long endDate(int year, int monthOfYear, int dayOfMonth) {

        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        //set full day
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);

        return c.getTimeInMillis() / 1000;

    }

}
