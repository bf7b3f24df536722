/*
 * Compile-time settings for the app: client and social ids, feature on/off flags, map and event
 * list display variants, and cache size limits. getFolderRoot works out the avatar storage
 * directory once and caches it. Because it reads BaseApplication.context, it can only be called
 * after the application's onCreate has run.
 */
package org.brirelia;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.brirelia.activities.event.fragment.enums.OpenMapVariants;
import org.brirelia.activities.event.search.map.enums.EventListVariant;

public class TrainesConfig {

	public static final String COMPANY_CLIENT_ID = "1816";

	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	public static final String VK_APP_ID = "YOUR_VK_APP_ID";

	public static final boolean IS_NEED_ENTER_CODE = false;

	public static final boolean IS_ONLY_INVITES_EVENTS = false;

	public static final boolean SCHEDULE_WITH_FAVORITE_COLOR = true;

	public static final boolean IS_SHOW_CONTACTS = true;

	public static final boolean IS_SHOW_FULL_ADDRESS_IN_EVENT_LIST = false;

	public static final boolean IS_SHOW_RATING_DIALOG = false;

	public static final boolean IS_SHOW_CHECKIN_PEOPLE_REGION = true;

	public static final boolean IS_SHOW_CHECKIN_PEOPLE_FRIENDS = true;

	public static final boolean IS_SHOW_CHECKIN_PEOPLE_FAVORITE = true;

	public static final boolean IS_SHOW_CHECKIN_PEOPLE_ALL = true;

	public static final boolean IS_SHOW_CHECKIN_DIALOG = true;

	public static final boolean IS_SHOW_AUDIO_REPORT = true;

	public static final boolean IS_SHOW_VIDEO_REPORT = true;

	public static final boolean IS_SHOW_ENTER_PASS_IN_EVENT = true;

	public static final boolean IS_AUTO_CHECKIN_AFTER_ENTER_PASSWORD = false;

	public static final boolean IS_SHOW_TRIPPLAN_FRAGMENT = true;

	public static final boolean IS_SHOW_MAP_FRAGMENT = true;

	public static final boolean IS_SHOW_VK = true;

	public static final boolean IS_SHOW_FACEBOOK = true;

	public static final boolean IS_SHOW_MAIL = true;

	public static final boolean IS_SHOW_QR = true;

	public static final boolean IS_SHOW_BUY_TICKET_BUTTON = true;

	public static final boolean IS_NEED_SHOW_SKYPE = true;

	public static final boolean IS_NEED_SHOW_MEETING_PUSH_SETTING = true;

	public static final boolean IS_NEED_SHOW_EVENT_PUSH_SETTING = true;

	public static final boolean IS_NEED_SHOW_TRANSPORT_PUSH_SETTING = true;

	public static final boolean IS_NEED_SHOW_MY_LOCATION_PUSH_SETTING = false;

	public static final OpenMapVariants OPEN_MAP_VARIANTS = OpenMapVariants.WITH_GOOGLE_MAPS;

	public static final EventListVariant EVENT_LIST_VARIANT = EventListVariant.BIG_EVENT_LIST_ITEM;

	public static final String PACKAGE_NAME = "org.brirelia";

	/**
	 * 1024l makes the product a long. 1024 × 1024 × 2 gives 2,097,152 bytes (2 MiB).
	 */
	public static final long MAX_CACHE_SIZE_BYTES = 1024l * 1024 * 2;

	/**
	 * 1024 × 1024 × 1 gives 1,048,576 bytes (1 MiB), half of MAX_CACHE_SIZE_BYTES.
	 */
	public static final long MAX_CACHE_REST_SIZE_BYTES = 1024l * 1024 * 1;

	public static final String LOGO_DIR_FILE_PATH = "avatars";

    /**
     * Null until the first getFolderRoot call, then kept for the rest of the process. It is not
     * recomputed if storage state changes later.
     */
    private static File rootDir;

	public static final String QR_TAXI_PACKAGE    = "org.brirelia.taxi";
	/**
	 * Evaluates to "org.brirelia.taxi.LAUNCH".
	 */
	public static final String QR_TAXI_LAUNCH_INTENT = QR_TAXI_PACKAGE + ".LAUNCH";

	/**
	 * Media mounted gives "avatars" under the app's external files directory. Otherwise the path
	 * is "avatars" inside the private directory that getDir creates (Android names it
	 * "app_avatars"). mkdirs runs only when the directory is missing, and the cached path is
	 * returned either way.
	 */
	public static String getFolderRoot() {
		if (rootDir == null) {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				rootDir = new File(BaseApplication.context.getExternalFilesDir(null), LOGO_DIR_FILE_PATH);
			} else {
				rootDir = new File(BaseApplication.context.getDir(LOGO_DIR_FILE_PATH, Context.MODE_PRIVATE), LOGO_DIR_FILE_PATH);
			}
			if (!rootDir.exists()) {
				rootDir.mkdirs();
			}
		}
		return rootDir.getPath();
	}
}
