/*
 * Defines string key names for event data as public static final constants, so callers share one
 * spelling per key instead of scattering literals. The class holds only String constants and no
 * behaviour. Some values repeat keys in CheckInPeopleDbContract exactly, for example EVENT_ID,
 * USER_ID, CITY_ID and NAME. EventLocationActivity filters its location query on the literal
 * "event_id", which equals EVENT_ID here.
 */
package org.brirelia.activities.event;

public class EventDbContract {

    public static final String EVENT_ID = "event_id";
    public static final String USER_ID = "user_id";
    /**
     * "when" and "where" are SQL keywords, so any raw SQL that uses WHEN, WHEN_END's sibling or
     * WHERE as a column name must quote it.
     */
    public static final String WHEN = "when";
    public static final String WHEN_END = "when_end";
    public static final String WHERE = "where";
    public static final String HALL_ID = "hall_id";
    public static final String COMPANY = "company";
    public static final String EVENTPAGE = "eventpage";
    public static final String PASSWORD = "password";
    public static final String CATEGORY = "category";
    public static final String DESCRIPTION = "description";
    public static final String DESCRIPTION_SHORT = "description_short";
    public static final String POSTER_BIG = "poster_big";
    public static final String POSTER_MIDDLE = "poster_middle";
    public static final String POSTER_SMALL = "poster_small";
    public static final String IS_WEBINAR = "is_webinar";
    /**
     * TABLE_EVENTS and TABLES are distinct keys, "table_events" and "tables", and are not
     * interchangeable.
     */
    public static final String TABLE_EVENTS = "table_events";
    public static final String IS_OWNER = "is_owner";
    public static final String IS_SLIDER = "is_slider";
    public static final String HASHTAG = "hashtag";
    public static final String MAP = "map";
    public static final String SHOW_VISITORS = "show_visitors";
    public static final String ENABLE_PASSWORD = "enable_password";
    public static final String TABLES = "tables";
    public static final String CHECKIN_PEOPLE = "checkin_people";
    /**
     * CHECKIN_DATE and CHECKIN_STATUS are separate keys from CHECKIN_PEOPLE, "checkin_date",
     * "checkin_status" and "checkin_people".
     */
    public static final String CHECKIN_DATE = "checkin_date";
    public static final String CITY = "city";
    public static final String IS_MY = "is_my";
    public static final String IS_RECOMMEND = "is_recommend";
    public static final String COUNT_SPEAKERS = "count_speakers";
    public static final String COMPANY_ID = "company_id";
    public static final String SCHEDULE = "schedule";
    public static final String CHECKIN_STATUS = "checkin_status";
    public static final String IS_TOP = "is_top";
    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_ALIAS = "category_alias";
    public static final String TOTAL_HERE = "total_here";
    public static final String TOTAL_PEOPLE = "total_people";
    public static final String FRIENDS_COUNT = "friends_count";
    public static final String IS_TICKET = "is_ticket";
    public static final String IS_FRIEND = "is_friend";
    public static final String IS_FREE = "is_free";
    public static final String ACCOUNT_ID = "account_id";
    /**
     * The value is "users_ids", with a plural "users", not "user_ids" as the constant name
     * suggests, so a key typed by hand from the name would not match.
     */
    public static final String USER_IDS = "users_ids";
    public static final String ADDRESS = "address";
    /**
     * FROM_CITY_COUNT and FROM_COUNTRY_COUNT are count keys beside TOTAL_HERE, TOTAL_PEOPLE and
     * FRIENDS_COUNT.
     */
    public static final String FROM_CITY_COUNT = "from_city_count";
    public static final String FROM_COUNTRY_COUNT = "from_country_count";
    public static final String CITY_ID = "city_id";
    public static final String SPONSORS = "sponsors";
    public static final String NAME = "name";
    public static final String CURRENCY = "currency";

}
