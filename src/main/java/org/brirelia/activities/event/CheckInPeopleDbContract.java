/*
 * Declares string key names, nearly all lowercase snake_case, plus one int constant, as public
 * static finals that other code can refer to instead of repeating literals. Several values also
 * appear in EventDbContract with the same spelling, such as "event_id", "user_id", "city_id",
 * "company", "description", "city" and "name".
 */
package org.brirelia.activities.event;

public class CheckInPeopleDbContract {
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String ROLE = "role";
    public static final String COMPANY = "company";
    public static final String AVATAR = "avatar";
    public static final String IS_SPEAKER = "is_speaker";
    public static final String LAST_NAME = "last_name";
    public static final String FRIEND = "friend";
    public static final String POSITION = "position";
    public static final String FIRST_NAME = "first_name";
    /**
     * Its value is "avatar_url", a separate key from AVATAR's "avatar", so both can sit side by
     * side in one record.
     */
    public static final String AVATAR_URl = "avatar_url";
    public static final String SORT = "sort";
    public static final String EVENT_CHECKIN = "event_checkin";
    public static final String FAVORITE = "favorite";
    /**
     * SPEAKER is the only int here, unlike every other constant, which is a String.
     */
    public static final int SPEAKER = 1;
    public static final String ROLE_ID = "role_id";
    public static final String SCHEDULE_THEME = "schedule_theme";
    public static final String INTEREST = "interest";
    public static final String THREAD = "thread";
    public static final String HELP = "help";
    public static final String TITLE = "title";
    public static final String STATUS = "status";
    /**
     * START_DATE and END_DATE are the only camelCase values ("startDate", "endDate"), so a lookup
     * only matches a key spelled exactly that way.
     */
    public static final String START_DATE = "startDate";
    public static final String END_DATE = "endDate";
    public static final String EVENT_ID = "event_id";
    /**
     * The social page values are short names that differ from the constant names, for example
     * G_PLUS_PAGE maps to "gplus" and HOME_PAGE maps to "homepage".
     */
    public static final String FACEBOOK_PAGE = "facebook";
    public static final String G_PLUS_PAGE = "gplus";
    public static final String YOUTUBE_PAGE = "youtube";
    public static final String TWITTER_PAGE = "twitter";
    public static final String VK_PAGE = "vk";
    public static final String LINKEDIN_PAGE = "linkedin";
    public static final String HOME_PAGE = "homepage";
    public static final String DESCRIPTION = "description";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";
    public static final String CHECK_IN_TEXT = "checkin_text";
    public static final String USER_ID = "user_id";
    public static final String CITY_ID = "city_id";
    public static final String EVENT = "event";
    public static final String CITY = "city";

}
