/*
 * Keeps the app's user settings, account ids, sign-in tokens, saved addresses, search filters and
 * notification switches in one private SharedPreferences file, through static getter and setter
 * pairs. init must run once with a Context before any other call, since every method goes through
 * the static prefs handle, which stays null until then. Most setters open an editor, write one key
 * and save it with apply, commit or both; getters read the key back with a default used when it is
 * absent. A few getters derive their result: a wrapping counter, a Locale from the stored language
 * code, today's date for the train filter and a SortType parsed from its stored name.
 */
package org.brirelia;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.brirelia.hotels.model.SortType;
import org.brirelia.utils.L;

public class UserPreferences {

    /**
     * Name of the single preferences file that init opens; every key below lives in it, so
     * changing this string makes every saved value read back as its default.
     */
    private static final String KEY = "users_settings";
    /**
     * Key of the int counter that incrementAppCounter advances and wraps and that getAppCounter
     * reads.
     */
    private static final String APP_COUNTER = "app.counter";
    /**
     * Key of a string set that setAllowedLocationEvent writes as a whole and
     * getAllowedLocationEvent reads.
     */
    private static final String KEY_ALLOWED_LOCATION_EVENT = "key_allowed_location_event";

    /**
     * The string values, not the constant names, find data already on disk, so editing a value
     * leaves earlier saved data unreachable under the new key.
     */
    private static final String KEY_USER_ID = "key_user_id";
    private static final String KEY_COMPANY_CODE = "key_company_code";
    private static final String KEY_TOKEN = "key_token";
    private static final String KEY_UBER_TOKEN = "key_uber_token";
    private static final String KEY_UBER_REFRESH_TOKEN = "key_uber_refresh_token";

    private static final String KEY_IS_SHOWED_TUTORIAL = "key_is_showed_tutorial";
    private static final String KEY_IS_REPOPTER_INFO_SHOW = "key_is_reporter_info_show";
    private static final String KEY_IS_REPORTER = "key_is_reporter";
    private static final String KEY_IS_SHOW_MY_GPS_LOCATION = "key_is_show_my_gps_location";
    private static final String KEY_LOGIN_VIA_FACEBOOK = "key_login_via_facebook";
    private static final String KEY_ENABLE_NOTIFICATIONS = "key_enable_notofocations";
    private static final String KEY_HOME_ADDRESS = "key_home_address";
    private static final String KEY_HOME_ADDRESS_LNG = "key_home_address_lng";
    private static final String KEY_HOME_ADDRESS_LAT = "key_home_address_lat";
    private static final String KEY_WORK_ADDRESS = "key_work_address";
    private static final String KEY_WORK_ADDRESS_LNG = "key_work_address_lng";
    private static final String KEY_WORK_ADDRESS_LAT = "key_work_address_lat";
    private static final String KEY_IS_ENTER_COMPANY_CODE = "key_is_entered_company_code";

    private static final String KEY_LAST_HOTELS_SEARCH = "key.last.hotels.search";
    /**
     * Holds a SortType constant's name rather than its ordinal, so reordering the enum keeps saved
     * choices but renaming a constant makes getHotelsSortSearch fail on them.
     */
    private static final String KEY_HOTELS_SORT_SEARCH = "key.last.hotels.sort.search";
    /**
     * Key of an int read with default 0, so an install that has never stored a version reports 0.
     */
    private static final String KEY_DB_VERSION = "key_db_version";
    private static final String KEY_TAXI_ORDER_NUMBER = "key_taxi_order_number";
    private static final String KEY_VKONTAKTE_ID = "key_vkontakte_id";
    private static final String KEY_FACEBOOK_ID = "key_facebook_id";
    private static final String KEY_FACEBOOK_ACCESS_EXPIRES = "key_facebook_access_expires";
    private static final String KEY_FACEBOOK_ACCESS_TOKEN = "key_facebook_access_token";
    private static final String KEY_FACEBOOK_LAST_ACCESS_UPDATE = "key_facebook_last_access_update";
    private static final String KEY_TWITTER_ID = "key_twitter_id";
    private static final String KEY_GCM_ID = "key_gcm_id";
    private static final String KEY_TAXI_ORDER_DISTRICT_NAME = "key_taxi_order_district_name";
    private static final String KEY_PHONE_NUMBER = "key_phone_number";
    private static final String KEY_FIRST_NAME = "key_first_name";
    private static final String KEY_EMAIL = "key_email";
    private static final String KEY_LAST_NAME = "key_last_name";
    private static final String KEY_AVATAR_URL = "key_avatar_url";
    private static final String KEY_ABOUT = "key_about";
    private static final String KEY_BIRTHDAY = "key_birthday";
    private static final String KEY_YEAR_OF_BIRTH = "key_year_of_birth";
    private static final String KEY_GPLUS_ID = "key_gplus_id";
    private static final String KEY_TWITTER_TOKEN = "key_twitter_token";
    private static final String KEY_GPUS_TOKEN = "key_gpus_token";
    private static final String KEY_TICKET_REGISTRATION = "key_tickets_registration";
    private static final String KEY_LANGUAGE = "key_language";
    private static final String KEY_SHOW_LANG_DIALOG = "key_show_lang_dialog";
    /**
     * The three train-filter keys hold a day, month and year; when a key is absent its getter
     * falls back to today's value, with a month numbered from 1.
     */
    private static final String KEY_TRAIN_FILTER_DAY = "key_filter_day";
    private static final String KEY_TRAIN_FILTER_MONTH = "key_filter_month";
    private static final String KEY_TRAIN_FILTER_YEAR = "key_filter_year";
    private static final String KEY_FIRST_TIME_OPEN_APP = "key_is_first_time_open_app";
    private static final String KEY_NEED_LOADING_TAGS = "key_is_first_time_open_app";
    private static final String KEY_OPEN_EDIT_PROFILE = "key.open.edit.profile";
    private static final String KEY_CURRENT_CITY = "key_current_city";
    private static final String KEY_CURRENT_CITY_ID = "key_current_city_id";
    private static final String KEY_CURRENT_CITY_LATITUDE = "key_current_city_latitude";
    private static final String KEY_CURRENT_CITY_LONGITUDE = "key_current_city_longitude";
    private static final String KEY_POKEMON_LEVEL = "key_pokemon_level";
    private static final String KEY_POKEMON_FRACTION_NAME = "key_pokemon_fraction_name";
    private static final String KEY_POKEMON_NICK_NAME = "key_pokemon_nick_name";
    private static final String KEY_EVENT_ID = "key_open_event";
    private static final String KEY_IS_LOADING_BUSINESS = "key_is_loading_business";
    private static final String KEY_IS_LOADING_HOBBY = "key_is_loading_hobby";
    private static final String KEY_IS_LOADING_COUNTRIES = "key_is_loading_countries";
    /**
     * Key of a string set replaced whole by setSavePasswordEventIds and read by
     * getEventsSavePassword.
     */
    private static final String KEY_SAVE_PASS_EVENT_IDS = "key_save_pass_event_ids";
    private static final String KEY_EVENT_FILTER_ENABLED = "key_event_filter_enabled";
    private static final String KEY_FILTER_EVENT_NAME = "key_filter_event_name";
    private static final String KEY_FILTER_EVENT_CITY = "key_event_filter_city";
    private static final String KEY_FILTER_EVENT_CITY_ID = "key_event_filter_city_id";
    /**
     * The start and end dates are stored as longs and read with default 0 when absent.
     */
    private static final String KEY_FILTER_EVENT_START_DATE = "key_event_filter_start_date";
    private static final String KEY_FILTER_EVENT_END_DATE = "key_event_filter_end_date";
    private static final String KEY_NOTIFICATIONS_EVENT_SWITCH = "key_notifications_event_switch";
    private static final String KEY_NOTIFICATIONS_EVENT_DAYS_BEFORE = "key_notifications_event_days_before";
    private static final String KEY_NOTIFICATIONS_EVENT_HOURS_BEFORE = "key_notifications_event_hours_before";
    private static final String KEY_NOTIFICATIONS_MEETINGS_SWITCH = "key_notifications_meetings_switch";
    private static final String KEY_NOTIFICATIONS_TRANSPORT_SWITCH = "key_notifications_transport_switch";
    private static final String KEY_CHECK_SHOW_MY_LOCATION_BUTTON = "key_check_show_my_location_button";

    private static final String KEY_IS_REGISTERED_TICKETSUA = "key_is_registered_ticketus";
    private static final String KEY_EVENT = "key_event";
    private static final String Location = "key_location";

    /**
     * Shared handle for all methods; it is null until init runs, and any method called before that
     * throws NullPointerException on its first use of prefs.
     */
    private static SharedPreferences prefs = null;

    /**
     * Opens the private preferences file only on the first call; later calls keep the first handle
     * and ignore their Context. Call it early, before any getter or setter runs.
     */
    public static void init(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        }
    }

    /**
     * Reads the stored count (0 when absent), adds one and saves it, wrapping first so the int can
     * never overflow.
     */
    public static void incrementAppCounter() {

        int counter = prefs.getInt(APP_COUNTER, 0);
        // Restarting at 0 before the increment stores 1 instead of overflowing: a stored
        // 2147483646 (Integer.MAX_VALUE - 1) becomes 1. From the default of 0 the stored value
        // therefore stays between 1 and Integer.MAX_VALUE - 1.
        if ( counter >= Integer.MAX_VALUE - 1){
            counter = 0;
        }
        counter++;

        SharedPreferences.Editor e = prefs.edit();
        e.putInt(APP_COUNTER, counter);
        e.apply();
        e.commit();
    }

    /**
     * Stores newCounter as given, with no range check; if it is Integer.MAX_VALUE - 1 or more, the
     * next incrementAppCounter() call resets the count to 1.
     */
    public static void incrementAppCounter(int newCounter) {

        SharedPreferences.Editor e = prefs.edit();
        e.putInt(APP_COUNTER, newCounter);
        e.apply();
        e.commit();
    }

    /**
     * Returns 0 until a counter has been stored, so 0 means no increment has happened since
     * install or since clearPreferences.
     */
    public static int getAppCounter() {

       int counter = prefs.getInt(APP_COUNTER, 0);
       return counter;
    }

    /**
     * The Boolean argument is unboxed for putBoolean, so passing null throws NullPointerException;
     * the same holds for the other setters that take a Boolean.
     */
    public static void setReporter(Boolean isReporter) {

        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(KEY_IS_REPORTER, isReporter);
        e.apply();
        e.commit();
    }

    /**
     * Defaults to false, so a user is treated as a non-reporter until setReporter(true) has been
     * called.
     */
    public static boolean isReporter() {
        Boolean isReporter = prefs.getBoolean(KEY_IS_REPORTER, false);
        return isReporter;
    }

    /**
     * Returns the stored set, or a new empty HashSet when the key is absent, so callers never get
     * null here.
     */
    public static Set<String> getAllowedLocationEvent(){
        return prefs.getStringSet(KEY_ALLOWED_LOCATION_EVENT, new HashSet<>());
    }

    /**
     * Removes the key and then puts the new set on the same editor, so the key ends up holding
     * exactly the given identifiers rather than a merge with the earlier set.
     */
    public static void setAllowedLocationEvent(Set<String> identifiers) {

        SharedPreferences.Editor e = prefs.edit();
        e.remove(KEY_ALLOWED_LOCATION_EVENT);
        e.apply();
        e.putStringSet(KEY_ALLOWED_LOCATION_EVENT, identifiers);
        e.apply();
        e.commit();
    }


    /**
     * Stores the flag read by isShowedEditProfile, which reports false until this is called with
     * true.
     */
    public static void setShowedEditProfile(Boolean isShowed) {

        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(KEY_OPEN_EDIT_PROFILE, isShowed);
        e.apply();
        e.commit();
    }

    public static boolean isShowedEditProfile() {
        Boolean isOpenEditProfile = prefs.getBoolean(KEY_OPEN_EDIT_PROFILE, false);
        return isOpenEditProfile;
    }

    /**
     * Stores the flag read by isNeedLoadingTags.
     */
    public static void setNeedLoadingTags(Boolean isNeed) {

        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(KEY_NEED_LOADING_TAGS, isNeed);
        e.apply();
        e.commit();
    }

    /**
     * Returns true when no value is stored, so a fresh install or a cleared file reports that
     * loading is needed.
     */
    public static boolean isNeedLoadingTags() {
        Boolean isNeed = prefs.getBoolean(KEY_NEED_LOADING_TAGS, true);
        return isNeed;
    }

    /**
     * Reads the flag written by setTutorialShowed; it is false until that setter stores true.
     */
    public static boolean isShowTutorial() {
        Boolean isShowed = prefs.getBoolean(KEY_IS_SHOWED_TUTORIAL, false);
        return isShowed;
    }

    /**
     * Defaults to true, so this reports a first open until setFirstTimeOpenApp(false) is saved or
     * after clearPreferences.
     */
    public static boolean isFirstTimeOpenApp() {
        Boolean isFirst = prefs.getBoolean(KEY_FIRST_TIME_OPEN_APP, true);
        return isFirst;
    }

    public static void setFirstTimeOpenApp(Boolean isFirst) {

        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(KEY_FIRST_TIME_OPEN_APP, isFirst);
        e.apply();
        e.commit();
    }


    /**
     * Stores the flag that isShowTutorial returns.
     */
    public static void setTutorialShowed(Boolean isShowed) {

        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(KEY_IS_SHOWED_TUTORIAL, isShowed);
        e.apply();
        e.commit();
    }


    /**
     * Stores the flag that isReporterInfoShowed reads back, false by default.
     */
    public static void setReporterInfoShow(Boolean isReporter) {

        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(KEY_IS_REPOPTER_INFO_SHOW, isReporter);
        e.apply();
        e.commit();
    }

    public static boolean isReporterInfoShowed() {
        Boolean isReporter = prefs.getBoolean(KEY_IS_REPOPTER_INFO_SHOW, false);
        return isReporter;
    }

    /**
     * Stores a flag under KEY_EVENT that getEvent reads, false until set.
     */
    public static void setEvent(boolean isTrue) {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(KEY_EVENT, isTrue);
        e.apply();
        e.commit();
    }

    public static boolean getEvent() {
        return prefs.getBoolean(KEY_EVENT, false);
    }

    /**
     * Stores the user id string; passing null has the same effect as removing the key, so
     * getUserId then returns null.
     */
    public static void setUserId(String userId) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_USER_ID, userId);
        e.apply();
        e.commit();
    }

    /**
     * Returns null when no id is stored, which callers can use to tell that no user is saved.
     */
    public static String getUserId() {
        String userId = prefs.getString(KEY_USER_ID, null);
        return userId;
    }

    /**
     * Stores the token that getToken returns; it stays until overwritten or until clearPreferences
     * runs.
     */
    public static void setToken(String token) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_TOKEN, token);
        e.apply();
        e.commit();
    }

    /**
     * Returns null when no token has been stored.
     */
    public static String getToken() {
        String token = prefs.getString(KEY_TOKEN, null);
        return token;
    }

    /**
     * Stores the token under its own key, apart from the app token and the refresh token.
     */
    public static void setUberToken(String token) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_UBER_TOKEN, token);
        e.apply();
        e.commit();
    }

    public static String getUberToken() {
        String token = prefs.getString(KEY_UBER_TOKEN, null);
        return token;
    }

    /**
     * Kept beside the Uber token so both can be replaced together after a refresh; each has its
     * own key and null default.
     */
    public static void setUberRefreshToken(String token) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_UBER_REFRESH_TOKEN, token);
        e.apply();
        e.commit();
    }

    public static String getUberRefreshToken() {
        String token = prefs.getString(KEY_UBER_REFRESH_TOKEN, null);
        return token;
    }

    /**
     * Stores the general notification flag read by isNotificationEnable.
     */
    public static void enableNotofocations(boolean isEnable) {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(KEY_ENABLE_NOTIFICATIONS, isEnable);
        e.apply();
        e.commit();
    }

    /**
     * Defaults to false, unlike the event, meeting and transport switches further down, which
     * default to true.
     */
    public static boolean isNotificationEnable() {
        return prefs.getBoolean(KEY_ENABLE_NOTIFICATIONS, false);
    }


    /**
     * Stores the home address text; its coordinates are kept under separate keys by
     * setHomeAddressLng and setHomeAddressLat.
     */
    public static void setHomeAddress(String homeAddress) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_HOME_ADDRESS, homeAddress);
        e.apply();
        e.commit();
    }

    public static String getHomeAddress() {
        String homeAddress = prefs.getString(KEY_HOME_ADDRESS, null);
        return homeAddress;
    }

    /**
     * The coordinate is stored as a String, so the caller formats it and must parse it again after
     * reading.
     */
    public static void setHomeAddressLng(String address) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_HOME_ADDRESS_LNG, address);
        e.apply();
        e.commit();
    }

    /**
     * Returns null when no longitude is stored, so check for null before parsing it as a number.
     */
    public static String getHomeAddressLng() {
        String homeAddress = prefs.getString(KEY_HOME_ADDRESS_LNG, null);
        return homeAddress;
    }

    public static void setHomeAddressLat(String address) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_HOME_ADDRESS_LAT, address);
        e.apply();
        e.commit();
    }

    public static String getHomeAddressLat() {
        String homeAddress = prefs.getString(KEY_HOME_ADDRESS_LAT, null);
        return homeAddress;
    }

    /**
     * Stores the work address text; its coordinates live under separate string keys, as for the
     * home address.
     */
    public static void setWorkAddress(String workAddress) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_WORK_ADDRESS, workAddress);
        e.apply();
        e.commit();
    }

    public static void setWorkAddressLng(String address) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_WORK_ADDRESS_LNG, address);
        e.apply();
        e.commit();
    }

    /**
     * Returns null when absent; the value is the string given to setWorkAddressLng.
     */
    public static String getWorkAddressLng() {
        String workAddress = prefs.getString(KEY_WORK_ADDRESS_LNG, null);
        return workAddress;
    }

    public static void setWorkAddressLat(String address) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_WORK_ADDRESS_LAT, address);
        e.apply();
        e.commit();
    }

    public static String getWorkAddressLat() {
        String workAddress = prefs.getString(KEY_WORK_ADDRESS_LAT, null);
        return workAddress;
    }


    /**
     * Returns null when no work address has been stored.
     */
    public static String getWorkAddress() {
        String workAddress = prefs.getString(KEY_WORK_ADDRESS, null);
        return workAddress;
    }

    /**
     * Writes the value under the Twitter id key, which getTwitter reads back; it is kept apart
     * from the token stored by setTwitterToken.
     */
    public static void setTwitter(String token) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_TWITTER_ID, token);
        e.apply();
        e.commit();
    }

    public static String getTwitter() {
        String token = prefs.getString(KEY_TWITTER_ID, null);
        return token;
    }


    public static void setTwitterToken(String token) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_TWITTER_TOKEN, token);
        e.apply();
        e.commit();
    }

    /**
     * Reads the value stored by setGpusToken, null when absent.
     */
    public static String getGpus() {
        String token = prefs.getString(KEY_GPUS_TOKEN, null);
        return token;
    }
    public static void setGpusToken(String token) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_GPUS_TOKEN, token);
        e.apply();
        e.commit();
    }


    public static String getTwitterToken() {
        String token = prefs.getString(KEY_TWITTER_TOKEN, null);
        return token;
    }




    /**
     * Stores the version number that getDbVersion returns; 0 stays the answer until a version is
     * saved.
     */
    public static void setDbVersion(int dbVersion) {
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(KEY_DB_VERSION, dbVersion);
        e.apply();
        e.commit();
    }

    public static int getDbVersion() {
        int dbVersion = prefs.getInt(KEY_DB_VERSION, 0);
        return dbVersion;
    }

    /**
     * Stores the taxi order number that getTaxiOrderNumber reads; 0 is returned while none is
     * saved.
     */
    public static void setTaxiOrderNumber(int orderNumber) {
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(KEY_TAXI_ORDER_NUMBER, orderNumber);
        e.apply();
        e.commit();
    }

    public static int getTaxiOrderNumber() {
        int orderNumber = prefs.getInt(KEY_TAXI_ORDER_NUMBER, 0);
        return orderNumber;
    }

    /**
     * Stores the district name kept with the taxi order; getTaxiDistrictName returns null when it
     * is absent.
     */
    public static void setTaxiDistrictName(String name) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_TAXI_ORDER_DISTRICT_NAME, name);
        e.apply();
        e.commit();
    }

    public static String getTaxiDistrictName() {
        String name = prefs.getString(KEY_TAXI_ORDER_DISTRICT_NAME, null);
        return name;
    }



    /**
     * Stores the phone number string as given, with no formatting or checking.
     */
    public static void setPhoneNumber(String phone) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_PHONE_NUMBER, phone);
        e.apply();
        e.commit();
    }

    public static String getPhoneNumber() {
        String phone = prefs.getString(KEY_PHONE_NUMBER, null);
        return phone;
    }

    /**
     * Stores the long that getFacebookAccessExpires returns, 0 when absent.
     */
    public static void setFacebookAccessExpires(long accessExpires) {
        SharedPreferences.Editor e = prefs.edit();
        e.putLong(KEY_FACEBOOK_ACCESS_EXPIRES, accessExpires);
        e.apply();
        e.commit();
    }

    public static void setFacebookAccessToken(String accessToken) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_FACEBOOK_ACCESS_TOKEN, accessToken);
        e.apply();
        e.commit();
    }

    /**
     * Stores a long read back by getFacebookLastAccessUpdate, which also defaults to 0.
     */
    public static void setFacebookLastAccessUpdate(long lastAccessUpdate) {
        SharedPreferences.Editor e = prefs.edit();
        e.putLong(KEY_FACEBOOK_LAST_ACCESS_UPDATE, lastAccessUpdate);
        e.apply();
        e.commit();
    }

    /**
     * Returns 0 when nothing is stored, so 0 means no expiry value has been saved.
     */
    public static long getFacebookAccessExpires() {
        long accessExpires = prefs.getLong(KEY_FACEBOOK_ACCESS_EXPIRES, 0l);
        return accessExpires;
    }

    public static long getFacebookLastAccessUpdate() {
        long lastAccessUpdate = prefs.getLong(KEY_FACEBOOK_LAST_ACCESS_UPDATE, 0l);
        return lastAccessUpdate;
    }

    /**
     * Returns null when no access token is stored.
     */
    public static String getFacebookAccessToken() {
        String accessToken = prefs.getString(KEY_FACEBOOK_ACCESS_TOKEN, null);
        return accessToken;
    }

    /**
     * Stores the id that getFacebookId returns.
     */
    public static void setFacebookUserId(String userId) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_FACEBOOK_ID, userId);
        e.apply();
        e.commit();
    }

    public static String getFacebookId() {
        String id = prefs.getString(KEY_FACEBOOK_ID, null);
        return id;
    }

    /**
     * Stores the id that getGPlusId returns, null when absent.
     */
    public static void setGPlusUserId(String userId) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_GPLUS_ID, userId);
        e.apply();
        e.commit();
    }

    public static String getGPlusId() {
        String id = prefs.getString(KEY_GPLUS_ID, null);
        return id;
    }

    /**
     * Stores the id that getVkontakteId returns, null when absent.
     */
    public static void setVkontakteUserId(String userId) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_VKONTAKTE_ID, userId);
        e.apply();
        e.commit();
    }

    public static String getVkontakteId() {
        String id = prefs.getString(KEY_VKONTAKTE_ID, null);
        return id;
    }

    /**
     * Profile fields from here on are stored as plain strings, and each getter returns null when
     * its key is absent.
     */
    public static void setUserFirstName(String name) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_FIRST_NAME, name);
        e.apply();
        e.commit();
    }

    public static String getUserFirstName() {
        String name = prefs.getString(KEY_FIRST_NAME, null);
        return name;
    }

    /**
     * The parameter is stored as the email value, which getEmail returns.
     */
    public static void setEmail(String name) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_EMAIL, name);
        e.apply();
        e.commit();
    }

    public static String getEmail() {
        String name = prefs.getString(KEY_EMAIL, null);
        return name;
    }

    public static void setUserLastName(String lastName) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_LAST_NAME, lastName);
        e.apply();
        e.commit();
    }

    public static String getUserLastName() {
        String lastName = prefs.getString(KEY_LAST_NAME, null);
        return lastName;
    }

    /**
     * Stores the avatar URL string as given; it is not checked or loaded here.
     */
    public static void setUserAvatarUrl(String avatarUrl) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_AVATAR_URL, avatarUrl);
        e.apply();
        e.commit();
    }

    public static String getUserAvatarUrl() {
        String avatarUrl = prefs.getString(KEY_AVATAR_URL, null);
        return avatarUrl;
    }





    public static void setUserAbout(String about) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_ABOUT, about);
        e.apply();
        e.commit();
    }

    public static String getUserAbout() {
        String about = prefs.getString(KEY_ABOUT, null);
        return about;
    }


    /**
     * The birthday is kept as a string in whatever format the caller passes; the separate int year
     * comes from setYearOfBirth.
     */
    public static void setUserBirthday(String bd) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_BIRTHDAY, bd);
        e.apply();
        e.commit();
    }

    public static String getUserBirthday() {
        String birthday = prefs.getString(KEY_BIRTHDAY, null);
        return birthday;
    }


    /**
     * Stores the ticket registration flag that isRegisteredForTickets reads, false by default.
     */
    public static void setTicketRegistrationState(boolean state){
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(KEY_TICKET_REGISTRATION, state);
        e.apply();
        e.commit();
    }

    /**
     * Returns a boxed Boolean that is never null here, since getBoolean falls back to false.
     */
    public static Boolean isRegisteredForTickets(){
        return prefs.getBoolean(KEY_TICKET_REGISTRATION, false);
    }

    /**
     * Stores the language code that getLanguage and getLocale read.
     */
    public static void setLanguage(String language){
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_LANGUAGE, language);
        e.apply();
        e.commit();
    }


    /**
     * Returns "en" when no language has been stored.
     */
    public static String getLanguage() {
        return prefs.getString(KEY_LANGUAGE, "en");
    }

    /**
     * Builds a Locale from the stored language code, using an upper-cased code as both language
     * and country. UK and any unknown code get the language UA; Locale lower-cases the language
     * part.
     */
    public static Locale getLocale() {
        Locale locale;
        // Upper-casing lets "uk", "Uk" and "UK" all match the same case below.
        String lang = getLanguage().toUpperCase();

        // For example, a stored "en" becomes "EN" and yields new Locale("EN", "EN"); a stored "de"
        // falls to the default and yields new Locale("UA", "DE").
        switch (lang) {
            case "UA":
                locale = new Locale("UA", lang);
                break;
            case "UK":
                locale = new Locale("UA", lang);
                break;
            case "RU":
                locale = new Locale("RU", lang);
                break;
            case "EN":
                locale = new Locale("EN", lang);
                break;
            case "PL":
                locale = new Locale("PL", lang);
                break;
            default:
                locale = new Locale("UA", lang);
        }

        return locale;
    }

    /**
     * Stores the flag that getShowLangDialog reads.
     */
    public static void setShowLangDialog(boolean show){
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(KEY_SHOW_LANG_DIALOG, show);
        e.apply();
        e.commit();
    }

    /**
     * Defaults to true, so the dialog flag is on until setShowLangDialog(false) is saved.
     */
    public static boolean getShowLangDialog(){
        return prefs.getBoolean(KEY_SHOW_LANG_DIALOG, true);
    }

    /**
     * Stores the day of month for the train filter that getTrainFilterDay reads.
     */
    public static void setTrainFilterDay(int day) {
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(KEY_TRAIN_FILTER_DAY, day);
        e.apply();
        e.commit();
    }

    /**
     * Falls back to today's day of month when no day is stored, so an unset filter starts on the
     * current date.
     */
    public static int getTrainFilterDay() {

        Time t = new Time();
        t.setToNow();

        return prefs.getInt(KEY_TRAIN_FILTER_DAY, t.monthDay);
    }

    /**
     * Stores the month as given; getTrainFilterMonth's own default is numbered from 1, so callers
     * should store months from 1 to 12 to match it.
     */
    public static void setTrainFilterMonth(int month) {
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(KEY_TRAIN_FILTER_MONTH, month);
        e.apply();
        e.commit();
    }

    /**
     * Time.month counts from 0, so adding 1 gives a month from 1 to 12; in the third month of the
     * year it yields 3.
     */
    public static int getTrainFilterMonth() {

        Time t = new Time();
        t.setToNow();

        return prefs.getInt(KEY_TRAIN_FILTER_MONTH, (t.month + 1));
    }

    /**
     * Stores the year that getTrainFilterYear reads.
     */
    public static void setTrainFilterYear(int year) {
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(KEY_TRAIN_FILTER_YEAR, year);
        e.apply();
        e.commit();
    }

    /**
     * Falls back to the current year from Time when no year is stored.
     */
    public static int getTrainFilterYear() {

        Time t = new Time();
        t.setToNow();

        return prefs.getInt(KEY_TRAIN_FILTER_YEAR, t.year);
    }

    /**
     * Logs the value and stores it; getGcmId returns null until this has run.
     */
    public static void setGcmId(String id) {
        L.d("save gcm value: " + id);

        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_GCM_ID, id);
        e.apply();
        e.commit();
    }

    public static String getGcmId() {
        return prefs.getString(KEY_GCM_ID, null);
    }

    public static String getCurrentCity() {
        return prefs.getString(KEY_CURRENT_CITY, null);
    }

    /**
     * Saves with commit alone, which writes synchronously before returning.
     */
    public static void setCurrentCity(String name) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_CURRENT_CITY, name);
        e.commit();
    }

    /**
     * Removes the key so getCurrentCity returns null again.
     */
    public static void clearCurrentCity(){
        SharedPreferences.Editor e = prefs.edit();
        e.remove(KEY_CURRENT_CITY);
        e.apply();
    }

    /**
     * Removes the key so getCurrentCityId returns 0 again.
     */
    public static void clearCurrentCityId(){
        SharedPreferences.Editor e = prefs.edit();
        e.remove(KEY_CURRENT_CITY_ID);
        e.apply();
    }

    /**
     * The boxed Long is unboxed for putLong, so passing null throws NullPointerException.
     */
    public static void setCurrentCityId(Long id) {
        SharedPreferences.Editor e = prefs.edit();
        e.putLong(KEY_CURRENT_CITY_ID, id);
        e.apply();
        e.commit();
    }

    /**
     * Returns 0 when no city id is stored, so 0 means no city has been chosen.
     */
    public static long getCurrentCityId() {
        return prefs.getLong(KEY_CURRENT_CITY_ID, 0);
    }

    /**
     * Returns the last hotel search text, or null when none has been saved.
     */
    public static String getLastHotelsSearch() {
        return prefs.getString(KEY_LAST_HOTELS_SEARCH, null);
    }

    public static void setLastHotelsSearch(String name) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_LAST_HOTELS_SEARCH, name);
        e.apply();
        e.commit();
    }

    /**
     * SortType.valueOf throws IllegalArgumentException if the stored string names no current
     * constant; with no stored value it returns DISTANCE.
     */
    public static SortType getHotelsSortSearch() {
        return SortType.valueOf(prefs.getString(KEY_HOTELS_SORT_SEARCH, SortType.DISTANCE.name()));
    }

    /**
     * Stores the constant's name so getHotelsSortSearch can rebuild it with valueOf.
     */
    public static void setHotelsSortSearch(SortType sort) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_HOTELS_SORT_SEARCH, sort.name());
        e.apply();
        e.commit();
    }

    /**
     * Defaults to false; this key is separate from the one read by isRegisteredForTickets.
     */
    public static boolean isRegisteredTicketsUA() {
        return prefs.getBoolean(KEY_IS_REGISTERED_TICKETSUA, false);
    }

    public static void setRegisteredTicketsUA(boolean isRegistered) {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(KEY_IS_REGISTERED_TICKETSUA, isRegistered);
        e.apply();
        e.commit();
    }

    /**
     * The double is narrowed to a float, keeping about seven significant digits: 50.450123456
     * comes back from getLatitude near 50.45012.
     */
    public static void setCurrentLatitude(double current_latitude){
        L.d("setCurrentLatitude : " + Double.valueOf(current_latitude).floatValue());
        SharedPreferences.Editor e = prefs.edit();
        e.putFloat(KEY_CURRENT_CITY_LATITUDE, Double.valueOf(current_latitude).floatValue());
        e.apply();
        e.commit();
    }

    /**
     * Returns NaN when no latitude is stored; since NaN compares false with every number, callers
     * must test with Double.isNaN.
     */
    public static double getLatitude(){
        return prefs.getFloat(KEY_CURRENT_CITY_LATITUDE, Float.NaN);
    }

    /**
     * Narrowed to a float in the same way as the latitude, and read back by getLongitude.
     */
    public static void setCurrentLongitude(double current_longitude){
        L.d("setCurrentLongitude : " + Double.valueOf(current_longitude).floatValue());
        SharedPreferences.Editor e = prefs.edit();
        e.putFloat(KEY_CURRENT_CITY_LONGITUDE, Double.valueOf(current_longitude).floatValue());
        e.apply();
        e.commit();
    }

    /**
     * Returns NaN when unset, like getLatitude.
     */
    public static double getLongitude(){
        return prefs.getFloat(KEY_CURRENT_CITY_LONGITUDE, Float.NaN);
    }

    /**
     * Saves with commit alone, as do the other setters down to setEnteredClubCode.
     */
    public static void setPokemonLevel(int pokemonLevel){
        L.d("setPokemonLevel : " + pokemonLevel);
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(KEY_POKEMON_LEVEL, pokemonLevel);
        e.commit();
    }

    public static int getPokemonLevel(){
        return prefs.getInt(KEY_POKEMON_LEVEL, 0);
    }

    public static void setPokemonFraction(String pokemonFraction){
        L.d("setPokemonFraction : " + pokemonFraction);
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_POKEMON_FRACTION_NAME, pokemonFraction);
        e.commit();
    }
    /**
     * Returns an empty string rather than null when no value is stored.
     */
    public static String getPokemonFraction(){
        return prefs.getString(KEY_POKEMON_FRACTION_NAME, "");
    }

    public static void setNickname(String nickname){
        L.d("setNickname : " + nickname);
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_POKEMON_NICK_NAME, nickname);
        e.commit();
    }

    /**
     * Reads the value stored by setNickname, an empty string when absent.
     */
    public static String getPokemonNickname(){
        return prefs.getString(KEY_POKEMON_NICK_NAME, "");
    }

    /**
     * Stores the year as an int, separate from the birthday string.
     */
    public static void setYearOfBirth(int yearOfBirth){
        L.d("setYearOfBirth : " + yearOfBirth);
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(KEY_YEAR_OF_BIRTH, yearOfBirth);
        e.commit();
    }

    /**
     * Returns 0 when no year of birth is stored.
     */
    public static int getYearOfBirth(){
        return prefs.getInt(KEY_YEAR_OF_BIRTH, 0);
    }

    /**
     * Removes every key in the file and writes synchronously, so afterwards each getter returns
     * its default: null strings, 0 numbers, "en" for the language and true for the flags that
     * default to true. The prefs handle stays open.
     */
    public static void clearPreferences(){
        SharedPreferences.Editor e = prefs.edit();
        e.clear();
        e.commit();
    }

    /**
     * Stores the company code that getCompanyCode reads, null when absent.
     */
    public static void setCompanyCode(String companyCode){
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_COMPANY_CODE, companyCode);
        e.commit();
    }

    public static String getCompanyCode(){
        return prefs.getString(KEY_COMPANY_CODE, null);
    }

    /**
     * Writes the flag under KEY_IS_ENTER_COMPANY_CODE, read back by isEnteredClubCode with a
     * default of false.
     */
    public static void setEnteredClubCode(boolean state){
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(KEY_IS_ENTER_COMPANY_CODE, state);
        e.commit();
    }

    public static boolean isEnteredClubCode(){
        return prefs.getBoolean(KEY_IS_ENTER_COMPANY_CODE, false);
    }

    /**
     * Saves with apply alone; the in-memory value is visible to getOpenEventId at once, while the
     * disk write happens in the background.
     */
    public static void setOpenEvent(long eventId){
        SharedPreferences.Editor e = prefs.edit();
        e.putLong(KEY_EVENT_ID, eventId);
        e.apply();
    }

    /**
     * Returns a boxed Long that is 0 when no event id is stored.
     */
    public static Long getOpenEventId(){
        return prefs.getLong(KEY_EVENT_ID, 0);
    }

    /**
     * The three loading flags each have their own key, are saved with apply and default to false.
     */
    public static void setIsLoadingBusiness(boolean IsLoadingBusiness){
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(KEY_IS_LOADING_BUSINESS, IsLoadingBusiness);
        e.apply();
    }

    public static boolean getIsLoadingBusiness(){
        return prefs.getBoolean(KEY_IS_LOADING_BUSINESS, false);
    }

    public static void setIsLoadingHobby(boolean isLoadingHobby){
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(KEY_IS_LOADING_HOBBY, isLoadingHobby);
        e.apply();
    }

    public static boolean getIsLoadingHobby(){
        return prefs.getBoolean(KEY_IS_LOADING_HOBBY, false);
    }

    public static void setIsLoadingCountries(boolean isLoadingCountries){
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(KEY_IS_LOADING_COUNTRIES, isLoadingCountries);
        e.apply();
    }

    public static boolean getIsLoadingCountries(){
        return prefs.getBoolean(KEY_IS_LOADING_COUNTRIES, false);
    }


    /**
     * Returns the stored set, or a new empty HashSet when the key is absent.
     */
    public static Set<String> getEventsSavePassword(){
        return prefs.getStringSet(KEY_SAVE_PASS_EVENT_IDS, new HashSet<>());
    }

    /**
     * Replaces the whole stored set with the given identifiers.
     */
    public static void setSavePasswordEventIds(Set<String> identifiers) {
        SharedPreferences.Editor e = prefs.edit();
        e.putStringSet(KEY_SAVE_PASS_EVENT_IDS, identifiers);
        e.apply();
    }

    /**
     * The event-filter values from here on are saved with apply only, and each has a matching
     * clear method that removes its key.
     */
    public static void setIsEventFilterEnabled(boolean IsFilterEnabled) {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(KEY_EVENT_FILTER_ENABLED, IsFilterEnabled);
        e.apply();
    }

    public static boolean getIsEventFilterEnabled(){
        return prefs.getBoolean(KEY_EVENT_FILTER_ENABLED, false);
    }

    public static void setSearchFieldEventName(String eventName) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_FILTER_EVENT_NAME, eventName);
        e.apply();
    }

    /**
     * Returns null when no event-name filter is set or after clearFilterEventName.
     */
    public static String getSearchFieldEventName(){
        String eventName = prefs.getString(KEY_FILTER_EVENT_NAME, null);
        return eventName;
    }

    public static void setSearchFieldCity(String city) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY_FILTER_EVENT_CITY, city);
        e.apply();
    }

    public static String getSearchFieldCity(){
        String city = prefs.getString(KEY_FILTER_EVENT_CITY, null);
        return city;
    }

    public static void setSearchFieldCityId(long cityId) {
        SharedPreferences.Editor e = prefs.edit();
        e.putLong(KEY_FILTER_EVENT_CITY_ID, cityId);
        e.apply();
    }

    /**
     * Returns 0 when no filter city id is set or after clearFilterEventCityId.
     */
    public static long getSearchFieldCityId(){
        long cityId = prefs.getLong(KEY_FILTER_EVENT_CITY_ID, 0);
        return cityId;
    }

    public static void setSearchFieldStartDate(long startDate) {
       SharedPreferences.Editor e = prefs.edit();
       e.putLong(KEY_FILTER_EVENT_START_DATE, startDate);
       e.apply();
    }

    /**
     * Returns 0 when no start date is stored or after clearFilterEventStartDate.
     */
    public static long getSearchFieldStartDate(){
        long startDate = prefs.getLong(KEY_FILTER_EVENT_START_DATE, 0);
        return startDate;
    }

    public static void setSearchFieldEndDate(long endDate) {
        SharedPreferences.Editor e = prefs.edit();
        e.putLong(KEY_FILTER_EVENT_END_DATE, endDate);
        e.apply();
    }

    /**
     * Returns 0 when no end date is stored or after clearFilterEventEndDate.
     */
    public static long getSearchFieldEndDate(){
        long endDate = prefs.getLong(KEY_FILTER_EVENT_END_DATE, 0);
        return endDate;
    }

    /**
     * Removing the key, rather than storing an empty value, makes the getter return null as if the
     * filter had never been set.
     */
    public static void clearFilterEventName(){
        SharedPreferences.Editor e = prefs.edit();
        e.remove(KEY_FILTER_EVENT_NAME);
        e.apply();
    }

    public static void clearFilterEventCity(){
        SharedPreferences.Editor e = prefs.edit();
        e.remove(KEY_FILTER_EVENT_CITY);
        e.apply();
    }

    public static void clearFilterEventCityId(){
        SharedPreferences.Editor e = prefs.edit();
        e.remove(KEY_FILTER_EVENT_CITY_ID);
        e.apply();
    }

    public static void clearFilterEventStartDate(){
        SharedPreferences.Editor e = prefs.edit();
        e.remove(KEY_FILTER_EVENT_START_DATE);
        e.apply();
    }

    public static void clearFilterEventEndDate(){
        SharedPreferences.Editor e = prefs.edit();
        e.remove(KEY_FILTER_EVENT_END_DATE);
        e.apply();
    }

    /**
     * The event, meeting and transport switches below each keep their own key and default to true,
     * so notifications of each kind count as on until the user turns them off.
     */
    public static void setNotificationEventsSwitchState(boolean state){
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(KEY_NOTIFICATIONS_EVENT_SWITCH, state);
        e.apply();
        e.commit();
    }

    public static boolean getNotoficationEventsSwitchState(){
        boolean state = prefs.getBoolean(KEY_NOTIFICATIONS_EVENT_SWITCH, true);
        return state;
    }

    /**
     * Stores the days-before flag that getNotoficationEventsDaysBeforeState reads.
     */
    public static void setNotificationEventsDaysBeforeState(boolean state){
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(KEY_NOTIFICATIONS_EVENT_DAYS_BEFORE, state);
        e.apply();
        e.commit();
    }

    public static boolean getNotoficationEventsDaysBeforeState(){
        boolean state = prefs.getBoolean(KEY_NOTIFICATIONS_EVENT_DAYS_BEFORE, true);
        return state;
    }

    /**
     * Stores the hours-before flag that getNotoficationEventsHoursBeforeState reads.
     */
    public static void setNotificationEventsHoursBeforeState(boolean state){
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(KEY_NOTIFICATIONS_EVENT_HOURS_BEFORE, state);
        e.apply();
        e.commit();
    }

    public static boolean getNotoficationEventsHoursBeforeState(){
        boolean state = prefs.getBoolean(KEY_NOTIFICATIONS_EVENT_HOURS_BEFORE, true);
        return state;
    }

    public static void setNotificationMeetingsSwitchState(boolean state){
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(KEY_NOTIFICATIONS_MEETINGS_SWITCH, state);
        e.apply();
        e.commit();
    }

    public static boolean getNotoficationMeetingsSwitchState(){
        boolean state = prefs.getBoolean(KEY_NOTIFICATIONS_MEETINGS_SWITCH, true);
        return state;
    }

    public static void setNotificationTransportsSwitchState(boolean state){
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(KEY_NOTIFICATIONS_TRANSPORT_SWITCH, state);
        e.apply();
        e.commit();
    }

    public static boolean getNotoficationTransportsSwitchState(){
        boolean state = prefs.getBoolean(KEY_NOTIFICATIONS_TRANSPORT_SWITCH, true);
        return state;
    }

    /**
     * Stores the flag that getEnableShowMyGPSLocation reads; it defaults to true when absent.
     */
    public static void setEnableShowMyGPSLocation(boolean state){
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(KEY_IS_SHOW_MY_GPS_LOCATION, state);
        e.apply();
        e.commit();
    }

    public static boolean getEnableShowMyGPSLocation(){
        boolean state = prefs.getBoolean(KEY_IS_SHOW_MY_GPS_LOCATION, true);
        return state;
    }

    /**
     * Stores whether login was done through Facebook; getLoginViaFacebook returns false until this
     * is set.
     */
    public static void setLoginViaFacebook(boolean state){
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(KEY_LOGIN_VIA_FACEBOOK, state);
        e.apply();
        e.commit();
    }

    public static boolean getLoginViaFacebook(){
        boolean state = prefs.getBoolean(KEY_LOGIN_VIA_FACEBOOK, false);
        return state;
    }

    /**
     * Defaults to false, unlike getEnableShowMyGPSLocation, which reads a different key and
     * defaults to true.
     */
    public static boolean isCheckedMyGeolocationButton(){
        boolean state = prefs.getBoolean(KEY_CHECK_SHOW_MY_LOCATION_BUTTON, false);
        return state;
    }

    /**
     * Stores the button state that isCheckedMyGeolocationButton returns.
     */
    public static void checkedMyGeolocationButton(boolean state){
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(KEY_CHECK_SHOW_MY_LOCATION_BUTTON, state);
        e.apply();
        e.commit();

    }

}
