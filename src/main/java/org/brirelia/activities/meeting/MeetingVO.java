/*
 * Holds one meeting between the current user and another person, and maps it to and from a row of
 * the meeting table. getContentValues writes the stored fields under the DB column names, and
 * initialize reads them back from a Cursor, so both methods must change together whenever a column
 * is added to DB. The request id doubles as the row id: setRequestId copies it into the inherited
 * id, and getContentValues stores it in _id. The fields meetingTime, meetingTimeMils,
 * isMySchedule, whereType, startDay and endDay live only in memory and are never written to the
 * table.
 */
package org.brirelia.activities.meeting;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.withmyfrieds.db.AbstractEntity;

public class MeetingVO extends AbstractEntity<Long> {

    /**
     * Returns whatever setMeetingTimeMils stored; unlike getMeetingTimeInMilis, it does not parse
     * meetingTime.
     */
    public long getMeetingTimeMils() {
        return meetingTimeMils;
    }

    public void setMeetingTimeMils(long meetingTimeMils) {
        this.meetingTimeMils = meetingTimeMils;
    }

    /**
     * Key names used with an API payload; several differ from the column names, e.g. TIME_START
     * and AVATAR_URL here versus START_DATE and USER_AVATAR in DB.
     */
    public static class API {
        public static final String USER_ID = "user_id";
        public static final String REQUEST_ID = "request_id";
        public static final String WHERE = "where";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String AVATAR_URL = "avatar_url";
        public static final String STATUS = "status";
        public static final String TIME_START = "timeStart";
        public static final String REQUEST_MSG = "request_msg";
        public static final String IS_OWNER = "is_owner";
        public static final String NODES = "nodes";
        public static final String TABLE_NUM = "table_num";
    }

    public boolean isInvitedGpsLocation() {
        return invitedGpsLocation;
    }

    public void setInvitedGpsLocation(boolean invitedGpsLocation) {
        this.invitedGpsLocation = invitedGpsLocation;
    }

    /**
     * Column names of the meeting table; getContentValues and initialize both address columns only
     * through these constants.
     */
    public static class DB {
        public static final String TABLE_NAME = "meeting";
        public static final String ID = "_id";
        public static final String MY_ID = "my_id";
        public static final String USER_ID = "user_id";
        public static final String REQUEST_ID = "request_id";
        public static final String START_DATE = "start_date";
        public static final String END_DATE = "end_date";
        public static final String MESSAGE = "message";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String USER_AVATAR = "user_avatar";
        public static final String MY_STATUS = "my_status";
        public static final String USER_STATUS = "user_status";
        public static final String NODE_ID = "node_id";
        /**
         * "where" is an SQL keyword, so the column is named where_meeting while the field and the
         * API key keep "where".
         */
        public static final String WHERE = "where_meeting";
        public static final String COMPANY = "company";
        public static final String POSITION = "position";
        public static final String IS_OWNER = "is_owner";
        public static final String PHONE = "phone";
        public static final String EVENT_ID = "event_id";
        public static final String TABLE_NUM = "table_num";
        /**
         * The geo and invited_geo columns hold the boolean GPS flags converted to ints through the
         * inherited getInt helper.
         */
        public static final String OWNER_GEOLOCATION = "geo";
        public static final String LAT = "lat";
        public static final String LNG = "lng";
        public static final String INVITED_GEOLOCATION = "invited_geo";
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getWhereType() {
        return whereType;
    }

    public void setWhereType(int whereType) {
        this.whereType = whereType;
    }

    private int myId;
    private int userId;
    private long startDate;
    private long endDate;
    private String message;
    private String firstName;
    private String lastName;
    private String phone;
    private String userAvatarUrl;
    private String meetingTime;
    private String where;
    private String position;
    private String companyName;
    private String startDay;
    private String endDay;
    /**
     * Status seen from the current user's side; getStatus and setStatus read and write this field,
     * not userStatus.
     */
    private MeetingEnum myStatus;
    private MeetingEnum userStatus;
    private int requestId;
    private int eventId;
    /**
     * In-memory flag only; it is neither persisted nor read back by initialize.
     */
    private boolean isMySchedule;
    private int nodeId;
    private boolean isOwner;
    /**
     * Set only through setMeetingTimeMils; it is not derived from meetingTime.
     */
    private long meetingTimeMils;
    private int tableNum;
    private boolean ownerGpsLocation;
    private boolean invitedGpsLocation;
    private double lat;
    private double lng;
    private int whereType;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public boolean isOwnerGpsLocation() {
        return ownerGpsLocation;
    }

    public void setOwnerGpsLocation(boolean ownerGpsLocation) {
        this.ownerGpsLocation = ownerGpsLocation;
    }

    public int getTableNum() {
        return tableNum;
    }

    public void setTableNum(int tableNum) {
        this.tableNum = tableNum;
    }

    public int getMyId() {
        return myId;
    }

    public void setMyId(int myId) {
        this.myId = myId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }

    /**
     * Returns myStatus; the other participant's status comes from getUserStatus.
     */
    public MeetingEnum getStatus() {
        return myStatus;
    }

    public void setStatus(MeetingEnum status) {
        this.myStatus = status;
    }

    /**
     * Parses meetingTime on every call rather than caching; an empty or null meetingTime yields 0.
     */
    public long getMeetingTimeInMilis() {
        return convertTimeFromString(getMeetingTime());
    }

    public String getMeetingTime() {
        return meetingTime;
    }

    public void setMeetingTime(String meetingTime) {
        this.meetingTime = meetingTime;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        // Keeping the inherited id equal to requestId means the entity's id matches the _id that
        // getContentValues later writes.
        id = (long) requestId;
        this.requestId = requestId;
    }

    public boolean isMySchedule() {
        return isMySchedule;
    }

    public void setMySchedule(boolean isMySchedule) {
        this.isMySchedule = isMySchedule;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public MeetingEnum getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(MeetingEnum userStatus) {
        this.userStatus = userStatus;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * Numbered choices of meeting place, from 1 to 6.
     */
    public static int NEAR_THE_RECEPTION_DESK = 1;
    public static int AT_THE_ENTRANCE_INSIDE_ON_THE_STREET = 2;
    public static int AT_THE_ENTRANCE_INSIDE = 3;
    public static int COFFEE_BREAK = 4;
    public static int TABLE = 5;
    public static int OTHER = 6;

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStartDay() {
        return startDay;
    }

    public void setStartDay(String startDay) {
        this.startDay = startDay;
    }

    public String getEndDay() {
        return endDay;
    }

    public void setEndDay(String endDay) {
        this.endDay = endDay;
    }

    @Override
    public ContentValues getContentValues() {
        // Builds the row for insert or update; lat and lng go in as doubles, and the booleans go
        // in as ints through getInt.
        ContentValues values = new ContentValues();
        values.put(DB.MY_ID, myId);
        values.put(DB.USER_ID, userId);
        values.put(DB.START_DATE, startDate);
        values.put(DB.END_DATE, endDate);
        values.put(DB.MESSAGE, message);
        values.put(DB.FIRST_NAME, firstName);
        values.put(DB.LAST_NAME, lastName);
        values.put(DB.USER_AVATAR, userAvatarUrl);
        values.put(DB.REQUEST_ID, requestId);
        values.put(DB.EVENT_ID, eventId);
        // _id is written from requestId, so each request maps to exactly one row; saving two
        // objects with the same request id targets the same row.
        values.put(DB.ID, requestId);
        // myStatus must be set before this call, because it has no null fallback here, unlike
        // userStatus below.
        values.put(DB.MY_STATUS, myStatus.getKey());

        // A missing userStatus is stored as key 0, which initialize then hands to
        // MeetingEnum.getUserType.
        if (userStatus != null) {
            values.put(DB.USER_STATUS, userStatus.getKey());
        } else {
            values.put(DB.USER_STATUS, 0);
        }

        values.put(DB.NODE_ID, nodeId);
        values.put(DB.TABLE_NUM, tableNum);
        values.put(DB.WHERE, where);
        values.put(DB.POSITION, position);
        values.put(DB.COMPANY, companyName);
        values.put(DB.IS_OWNER, getInt(isOwner));
        // When phone is null the column is left out of the values entirely, so an insert gets the
        // column default and an update keeps the existing phone.
        if (phone != null) {
            values.put(DB.PHONE, phone);
        }
        values.put(DB.OWNER_GEOLOCATION, getInt(ownerGpsLocation));
        values.put(DB.LAT, lat);
        values.put(DB.LNG, lng);
        values.put(DB.INVITED_GEOLOCATION, getInt(invitedGpsLocation));
        Log.e(MeetingVO.class.getSimpleName(), firstName + " " + lastName + " values " + values);

        return values;
    }

    @Override
    public void initialize(Cursor theCursor) {
        // Columns are looked up by name, so the cursor must include every DB column, not only the
        // table's default projection order.
        int indexId = theCursor.getColumnIndex(DB.ID);
        int indexMyId = theCursor.getColumnIndex(DB.MY_ID);
        int indexUserId = theCursor.getColumnIndex(DB.USER_ID);
        int indexStartDate = theCursor.getColumnIndex(DB.START_DATE);
        int indexEndDate = theCursor.getColumnIndex(DB.END_DATE);
        int indexMessage = theCursor.getColumnIndex(DB.MESSAGE);
        int indexFirstName = theCursor.getColumnIndex(DB.FIRST_NAME);
        int indexLastName = theCursor.getColumnIndex(DB.LAST_NAME);
        int indexUserAvatar = theCursor.getColumnIndex(DB.USER_AVATAR);
        int indexRequesId = theCursor.getColumnIndex(DB.REQUEST_ID);
        int indexEventId = theCursor.getColumnIndex(DB.EVENT_ID);
        int indexMyStatus = theCursor.getColumnIndex(DB.MY_STATUS);
        int indexUserStatus = theCursor.getColumnIndex(DB.USER_STATUS);
        int indexNodeId = theCursor.getColumnIndex(DB.NODE_ID);
        int indexTableNum = theCursor.getColumnIndex(DB.TABLE_NUM);
        int indexWhere = theCursor.getColumnIndex(DB.WHERE);
        int indexCompany = theCursor.getColumnIndex(DB.COMPANY);
        int indexPosition = theCursor.getColumnIndex(DB.POSITION);
        int indexIsOwner = theCursor.getColumnIndex(DB.IS_OWNER);
        int indexPhone = theCursor.getColumnIndex(DB.PHONE);
        int indexOwnerGeolocation = theCursor.getColumnIndex(DB.OWNER_GEOLOCATION);
        int indexLat = theCursor.getColumnIndex(DB.LAT);
        int indexLng = theCursor.getColumnIndex(DB.LNG);
        int indexInvitedLocation = theCursor.getColumnIndex(DB.INVITED_GEOLOCATION);

        // id comes from _id and requestId from request_id; they agree only because
        // getContentValues writes requestId into both.
        id = theCursor.getLong(indexId);
        myId = theCursor.getInt(indexMyId);
        userId = theCursor.getInt(indexUserId);
        startDate = theCursor.getLong(indexStartDate);
        endDate = theCursor.getLong(indexEndDate);
        message = theCursor.getString(indexMessage);
        firstName = theCursor.getString(indexFirstName);
        lastName = theCursor.getString(indexLastName);
        userAvatarUrl = theCursor.getString(indexUserAvatar);
        requestId = theCursor.getInt(indexRequesId);
        eventId = theCursor.getInt(indexEventId);
        // Stored int keys are turned back into enums through separate MeetingEnum lookups for the
        // user's side and the other participant's side.
        myStatus = MeetingEnum.getMyType(theCursor.getInt(indexMyStatus));
        userStatus = MeetingEnum.getUserType(theCursor.getInt(indexUserStatus));
        nodeId = theCursor.getInt(indexNodeId);
        where = theCursor.getString(indexWhere);
        companyName = theCursor.getString(indexCompany);
        position = theCursor.getString(indexPosition);
        isOwner = getBoolean(theCursor.getInt(indexIsOwner));
        phone = theCursor.getString(indexPhone);
        int ownerGps = theCursor.getInt(indexOwnerGeolocation);
        Log.e(MeetingVO.class.getSimpleName(), firstName + " " + lastName + " ownerGps "  + ownerGps);

        ownerGpsLocation = getBoolean(ownerGps);
        Log.e(MeetingVO.class.getSimpleName(), firstName + " " + lastName + " ownerGpsLocation "  + ownerGpsLocation);
        // Coordinates are fetched as strings and parsed with Double.valueOf, even though
        // getContentValues stores them as doubles.
        String latString = theCursor.getString(indexLat);
        lat = Double.valueOf(latString);
        String lngString = theCursor.getString(indexLng);
        lng =  Double.valueOf(lngString);
        tableNum = theCursor.getInt(indexTableNum);
        int invitedLocationGps = theCursor.getInt(indexInvitedLocation);
        Log.e(MeetingVO.class.getSimpleName(), firstName + " " + lastName + " invitedLocationGps "  + invitedLocationGps);
        invitedGpsLocation = getBoolean(invitedLocationGps);
        Log.e(MeetingVO.class.getSimpleName(), firstName + " " + lastName + " invitedGpsLocation "  + invitedGpsLocation);
    }

    @Override
    public String toString() {
        return "MeetingVO [myId=" + myId + ", userId=" + userId + ", startDate=" + startDate
                + ", endDate=" + endDate + ", message=" + message + ", firstName=" + firstName
                + ", lastName=" + lastName + ", userAvatarUrl=" + userAvatarUrl + ", meetingTime="
                + meetingTime + ", requestId=" + requestId + ", eventId=" + eventId
                + ", isMySchedule=" + isMySchedule + ", myStatus=" + myStatus + ", userStatus="
                + userStatus + ", nodeId=" + nodeId + ", where=" + where + ", companyName="
                + companyName + ", position=" + position + "]";
    }

    /**
     * Combines an "HH:mm" string with today's date, e.g. "09:30" becomes today at 09:30:00.000 in
     * the default time zone. Empty or null input returns 0; input that fails to parse returns the
     * current instant, because the calendar is left at now.
     */
    public long convertTimeFromString(String timeString) {
        if (TextUtils.isEmpty(timeString)) {
            return 0;
        } else {
            // Today's year, month and day are read before parsing, because setTime below replaces
            // the calendar's whole date.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            // The pattern holds only hours and minutes, so the parsed Date falls on the epoch day
            // with seconds and milliseconds at zero.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            try {
                calendar.setTime(simpleDateFormat.parse(timeString));
                // Only year, month and day are restored, so the parsed hour and minute survive,
                // e.g. the epoch day at 09:30 becomes today at 09:30.
                calendar.set(year, month, day);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return calendar.getTimeInMillis();
        }
    }
}
