/*
 * Holds constants shared by the push-handling code: integer push codes that say what kind of
 * message arrived, the string keys used to read values from push and intent extras, and one action
 * name.
 */
package org.brirelia.gcm;

/**
 * Class for contract gcm message.
 */
public class GCMContract {

    /**
     * Built from the class's simple name, so the value is `GCMContract.ACTION_MEETING_GPS_CHANGE`,
     * and renaming the class changes it.
     */
    public static final String ACTION_MEETING_GPS_CHANGE = GCMContract.class.getSimpleName() + ".ACTION_MEETING_GPS_CHANGE";

    /**
     * These codes are compared against the parsed `push_code` extra. `GCMService` also uses the
     * code as both the notification id and the PendingIntent request code.
     */
    public static final int OPEN_EVENT = 12;
    public static final int EVENT_TAXI = 34;
    public static final int EVENT_TICKET_BUY = 35;
    public static final int MEETING_GPS_CHANGE = 36;
    public static final int CHAT_COMPANY_MESSAGE = 37;
    public static final int CHAT_MESSAGE = 10;
    public static final int BIRTHDAY_ALL = 40;
    public static final int BIRTHDAY_MY = 39;
    public static final int PUSH_CODE_NEW_EVENTS = 44;
    public static final int PUSH_CODE_NEW_MATERIAL = 42;
    public static final int PUSH_CODE_NEW_NEWS = 43;
    public static final int PUSH_CODE_NEW_VIDEO = 41;
    public static final int PUSH_CODE_WELCOMEPUSH = 50;
    public static final int PUSH_EVENT_DAY_BEFORE = 46;
    public static final int PUSH_EVENT_HOUR_BEFORE = 47;
    public static final int PUSH_MESSAGE_FOR_MEMBERS = 48;    // сообщение для участников мероприятия
    public static final int PUSH_VOTE_EVENT = 45;   // Попапс войсинга

    /**
     * Keys are read from the push bundle or the generated intent. Note that `SECOND_NAME` reads
     * `last_name` and `TITLE` reads `push_title`.
     */
    public static final String PUSH_CODE = "push_code";
    public static final String ADDRESS = "address";
    public static final String CAR_IDENTIFIER = "car_identifier";
    public static final String EVENT_ID = "event_id";
    public static final String EVENT_NAME = "event_name";
    public static final String TAXI_EVENT_TYPE = "type";
    public static final String TAXI_EVENT_STATUS = "status";
    public static final String MEETING_REQUEST_ID = "request_id";
    public static final String RIDE_ID = "ride_id";
    public static final String AVATAR_URL = "avatar_url";
    public static final String FIRST_NAME = "first_name";
    public static final String SECOND_NAME = "last_name";
    public static final String TITLE = "push_title";
}
