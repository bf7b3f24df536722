/*
 * Bootstraps the app's shared services when the process starts and keeps app-wide state that other
 * code reads. onCreate runs a fixed sequence: crash reporting, the static context and poster, chat
 * library setup, signature hash logging, preferences, bundled asset databases, the database
 * manager, push token registration on a background thread, model proxies and database
 * registration, the observable, an optional event preload, and analytics. The static context and
 * poster are set early in onCreate, and the helpers called after them use both. Instance state
 * such as the chat init flag, observable, database manager and events filter is reached through
 * getters and setters on the application object.
 */
package org.brirelia;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.iid.InstanceID;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.SmackAndroid;
import org.withmyfrieds.db.DBInfo;
import org.withmyfrieds.db.DBInfoFactory;
import org.withmyfrieds.db.LAPIDBRegister;
import org.withmyfrieds.db.WMFDB;
import org.brirelia.activities.event.fragment.FilterFragment;
import org.brirelia.activities.meeting.MeetingProxy;
import org.brirelia.activities.people.UsersProxy;
import org.brirelia.db.DatabaseManager;
import org.brirelia.domain.TrainInfo;
import org.brirelia.event.EventProxy;
import org.brirelia.event.trip.TripProxy;
import org.brirelia.model.Model;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.taxi.entity.AssetDBHelper;
import org.brirelia.useractivity.citysearch.CitySearchHistoryProxy;
import org.brirelia.utils.OneEventAppUtil;
import org.brirelia.web.Poster;
import org.brirelia.web.Requestable;

public class BaseApplication extends MultiDexApplication {

	public static final String KEY_AVATAR_URL = "key_avatar_url";
	public static final String KEY_USER_NAME = "username";
	public static final String KEY_USER_ID = "key_user_id";
	public static final String KEY_FB_USER_ID = "key_facebook_user_id";
	public static final String KEY_PROFILE_ID = "key_profile_id";
	public static final String KEY_FREE_TICKETS = "key_free_tickets";
	public static final String KEY_COMPANY = "key_company";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_FIRST_NAME = "key_first_name";
	public static final String KEY_LAST_NAME = "key_last_name";
	public static final String KEY_TOTAL_PEOPLES = "key_total_peoples";
	public static final String KEY_EVENT_ID = "event_id";
	public static final String KEY_TIME_START = "key_timeStart";
	public static final String KEY_WHERE = "key_where";
	public static final String KEY_DATE_KEY = "key_date_key";
	public static final String KEY_TITLE = "key_title";

	public static final String KEY_CHAT_PRIVATE_MSG = "key_chat_private_msg";
	public static final String KEY_CHAT_PRIVATE_JID = "key_chat_private_jid";
	public static final String KEY_CHAT_PRIVATE_AVATAR = "key_chat_private_avatar";
	public static final String KEY_CHAT_PRIVATE_DATE = "key_chat_private_date";
	public static final String KEY_CHAT_PRIVATE_NAME = "key_chat_private_name";
	public static final String KEY_CHAT_PRIVATE_WITH = "key_chat_private_with";

	public static final String KEY_DEPART_STATION = "key_depart_station";
	public static final String KEY_ARRIVE_STATION = "key_arrive_station";
	public static final String KEY_DEPART_TIME = "key_depart_time";
	public static final String KEY_ARRIVE_TIME = "key_arrive_time";
	public static final String KEY_VEHICLE_TICKET_COAST = "key_vehicle_ticket_coast";
	public static final String KEY_VEHICLE_ID = "key_vehicle_id";
	public static final String KEY_VEHICLE_NUMBER = "key_vehicle_number";

	public static final String KEY_REQUEST_ID = "request_id";
	public static final String KEY_ORDER_ID = "order_id";
	public static final String KEY_MSG = "key_msg";
	public static final String KEY_POSITION = "key_position";
	public static final String KEY_CITY_FROM = "key_city_from";
	public static final String KEY_CITY_TO = "key_city_to";
	public static final String KEY_COMPANY_ID = "company_id";

	public static final String KEY_TRAIN_NAME = "key_train_name";
	public static final String KEY_TRAIN_NUMBER = "key_train_number";
	public static final String KEY_TICKETS_SESSION_ID = "key_tickets_session_id";
	public static final String KEY_TICKETS_SEAT_1 = "key_tickets_seat_1";
	public static final String KEY_TICKETS_SEAT_2 = "key_tickets_seat_2";
	public static final String KEY_TICKETS_SEAT_3 = "key_tickets_seat_3";
	public static final String KEY_TICKETS_SEAT_4 = "key_tickets_seat_4";
	public static final String KEY_SEARCH_PEOPLE = "key_search_people";
	public static final String KEY_MEETINS_STATUS = "key_meeting_status";
	public static final String KEY_FRIENDS_COUNT = "key_friends_count";

	public static final String NOTIFICATION_MEETING = "notification_meeting";

	/**
	 * Shared request sender, assigned once in onCreate. registerGSM uses it from its background
	 * thread to send the push token.
	 */
	public static Requestable poster;

	/**
	 * Static, mutable and shared across the whole process. Nothing here clears it, so contents
	 * last until the process dies.
	 */
	public static List<TrainInfo> trains = new ArrayList<>();
	public static TrainInfo screen = null;

	/**
	 * Application context, set in onCreate. It stays null until then, so static helpers such as
	 * TrainesConfig.getFolderRoot must not run earlier.
	 */
	public static Context context;

	/**
	 * Defaults to false and is reset to false in onCreate. After that it changes only through
	 * setChatAndCheckinsInitState.
	 */
	private boolean mChatAndCheckInsInitState;
	private WithMyFriendObservable observable;

	private DatabaseManager mDatabaseManager;

	private FilterFragment.EventsFilter eventsFilterStore;

	public enum TabType {
		HOME,
		CHAT,
		PEOPLE,
		TAXI,
		TICKETS
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Fabric fabric = new Fabric.Builder(this)
				.kits(new Crashlytics())
				.debuggable(true)
				.build();
		Fabric.with(fabric);
		// Must come before initAssetDataBase, SmackAndroid.init and UserPreferences.init, which
		// all receive this static context.
		context = getApplicationContext();
		poster = Poster.getInstance();

		SmackAndroid.init(context);
		getHashKey();
		UserPreferences.init(context);

		initAssetDataBase();

		mDatabaseManager = new DatabaseManager(context);
		mDatabaseManager.init();

		mChatAndCheckInsInitState = false;

		// Getting an InstanceID token is a blocking network call, so it runs off the main thread.
		// onCreate therefore carries on without waiting for the token.
		new Thread() {
			@Override
			public void run() {
				registerGSM();
			}
		}.start();
		initModel();
		initObservable();
		// The preload runs only when all three checks pass. For example, flavor "KIOF" with
		// app_type "1" loads the event, while app_type "3" or "4", or any other flavor, skips it.
		if ("KIOF".equals(getString(R.string.app_flavor)) && !getString(R.string.app_type).equals("4") && !getString(R.string.app_type).equals("3"))
			OneEventAppUtil.loadFullEventInfo(OneEventAppUtil.getEventId(this), this);
		initAnalytics();
	}

	private void initAnalytics() {
		String trackingId = getResources().getString(R.string.ga_trackingId);
		GoogleAnalytics.getInstance(BaseApplication.context)
				.newTracker(trackingId)
				.enableAutoActivityTracking(true);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install must run here, before onCreate. Classes in secondary dex files are not
		// loadable until it has run.
		MultiDex.install(base);
	}

	private void initAssetDataBase() {
		// Each named database gets its own try block. An IOException on one is logged and the loop
		// goes on to the next.
		List<String> list = Arrays.asList("phones", "taxi_carriers_city", "taxi_services_db");
		for (String dbName : list) {
			try {
				AssetDBHelper.setDbName(context, dbName).createDataBase();
				Log.e(BaseApplication.class.getSimpleName(), "DataBase " + dbName + " create : ok");
			} catch (IOException ioe) {
				Log.e(BaseApplication.class.getSimpleName(), "createDataBase() " + dbName + ioe);
			}
		}
	}

	private void registerGSM() {
		String app_id = getString(R.string.app_id);
		try {
			InstanceID instanceID = InstanceID.getInstance(this);
			if (instanceID != null) {
				String regid = instanceID.getToken(getString(R.string.gcm_project_id), "GCM", null);
				// A null or empty token is neither stored nor sent. Storing the GCM id and sending
				// it with the app id only happen together.
				if (!TextUtils.isEmpty(regid)) {
					UserPreferences.setGcmId(regid);
					poster.sendPushRegistrationId(regid, app_id);
				}
			}
		} catch (IOException | SecurityException ex) {
			Log.e(BaseApplication.class.getSimpleName(), "registerGSM() " + ex);
			ex.printStackTrace();
		}
	}

	private void initObservable() {
		observable = new WithMyFriendObservable();
	}

	public WithMyFriendObservable getObservable() {
		return observable;
	}

	private void initModel() {
		// The first call creates the Model singleton. The six proxies are then registered in this
		// order.
		Model.instance();

		Model.instance().registerProxy(new ProfileProxy());
		Model.instance().registerProxy(new UsersProxy());
		Model.instance().registerProxy(new EventProxy());
		Model.instance().registerProxy(new MeetingProxy());
		Model.instance().registerProxy(new TripProxy());
		Model.instance().registerProxy(new CitySearchHistoryProxy());

		// Describes database "wmf.db" at schema number 35 with the WMFDB query id list.
		// LAPIDBRegister then registers it against the application context.
		DBInfo dbInfo = DBInfoFactory.create(getApplicationContext(), WMFDB.getQueryIdlist(), 35, "wmf.db");
		LAPIDBRegister.getInstance().register(getApplicationContext(), dbInfo);
	}

	public void setChatAndCheckinsInitState(boolean isInit) {
		mChatAndCheckInsInitState = isInit;
	}

	public boolean getChatAndCheckinsInitState() {
		return mChatAndCheckInsInitState;
	}

	public DatabaseManager getDatabaseManager() {
		return mDatabaseManager;
	}

	public FilterFragment.EventsFilter getEventsFilterStore() {
		return eventsFilterStore;
	}

	public void setEventsFilterStore(FilterFragment.EventsFilter store) {
		this.eventsFilterStore = store;
	}

	public boolean isDebug() {
		// Masks the application flags with FLAG_DEBUGGABLE. Any nonzero result means the installed
		// build is marked debuggable.
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0;
	}

	private void getHashKey() {
		try {
			// Reads the signing certificates of the package named here. Each one is hashed with
			// the "SHA" digest (SHA-1) and logged in Base64. If the package or the algorithm is
			// missing, the exception is caught and nothing is logged.
			PackageInfo info = getPackageManager().getPackageInfo("kyiv.outsourcing.forum", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.d("KeyHash:", keyHash);
		   }
		} catch (PackageManager.NameNotFoundException ignored) {
		} catch (NoSuchAlgorithmException ignored) {}
	}
}
