/*
 * Turns incoming push intents into system notifications on the `IntentService` worker thread. The
 * flow is: check the user preference, read and parse `push_code`, then have `MessageGenerator`
 * build a pair of the intent to open and the message text. For taxi pushes that carry a car
 * identifier, the matching ride row is updated in the local database. A notification is then
 * built, with its title, icon, expanded text and sound chosen from the extras, and posted under
 * the push code as its id.
 */
package org.brirelia.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.utils.L;

/**
 * IntentService for work with GCM notification.
 */
public class GCMService extends IntentService {

    private static final String TAG = "GCMService";

    public GCMService() {
        // `TAG` also names the worker thread created by `IntentService`.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // When notifications are disabled in preferences, the intent is only logged and nothing is
        // parsed.
        if (UserPreferences.isNotificationEnable()) {
            Bundle extras = intent.getExtras();
            // Intents without extras or without a push code are dropped silently.
            if (extras == null || !extras.containsKey(GCMContract.PUSH_CODE)) {
                return;
            }
            Log.d(TAG, intent.getExtras().toString());
            String pushCodeString = extras.getString(GCMContract.PUSH_CODE);
            if (pushCodeString == null) {
                return;
            }
            // A non-numeric code throws `NumberFormatException` here, since nothing catches it.
            int pushCode = Integer.parseInt(pushCodeString);
            String userImage = extras.getString(GCMContract.AVATAR_URL);
            L.d("userImage: " + userImage);
            Pair<Intent, String> push = null;
            try {
                // A `NullPointerException` raised while generating the push is logged and leaves
                // `push` null, so no notification is shown.
                push = MessageGenerator.generatePush(this, pushCode, extras);
            } catch (NullPointerException e) {
                Log.e(GCMService.class.getSimpleName(), e.toString());
            }
            if (push != null) {
                String eventName = extras.getString(GCMContract.EVENT_NAME);
                String address = extras.getString(GCMContract.ADDRESS);
                String carIdentifier = null;
                // The car identifier and taxi type come from the generated intent, not from the
                // raw push extras.
                if (push.first != null) {
                    carIdentifier = push.first.getStringExtra(GCMContract.CAR_IDENTIFIER);
                }
                String taxiEventType = null;
                if (push.first != null) {
                    taxiEventType = push.first.getStringExtra(GCMContract.TAXI_EVENT_TYPE);
                }
                String membersPushTitle = extras.getString(GCMContract.TITLE);
                // The database is touched only when the car identifier is non-empty and the ride
                // id is non-zero; 0 is the default when the extra is missing.
                if (!TextUtils.isEmpty(carIdentifier)) {
                    long id = push.first.getLongExtra(GCMContract.RIDE_ID, 0);
                    if (id != 0) {
                        saveToDB(id, carIdentifier);
                    }
                }
                // A notification needs both a target intent and body text; if either is missing,
                // nothing is posted.
                if (push.first != null && push.second != null) {
                    Notification.Builder builder = new Notification.Builder(this);
                    // Icon
                    if (address == null) {
                        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
                    } else {
                        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_taxi_push));
                    }
                    builder.setSmallIcon(R.drawable.ic_launcher);
                    // Header
                    if (eventName != null) {
                        builder.setContentTitle(eventName);
                    } else if (taxiEventType != null) {
                        String title = String.format("%s (%s %s)", getString(R.string.app_name),
                                getString(R.string.taxi), taxiEventType);
                        builder.setContentTitle(title);
                    } else if (membersPushTitle != null) {
                        builder.setContentTitle(membersPushTitle);
                    } else {
                        builder.setContentTitle(getString(R.string.app_name));
                    }

                    // Body
                    builder.setContentText(push.second);
                    // Lights
                    builder.setDefaults(Notification.DEFAULT_ALL);
                    // Auto Cancel
                    builder.setAutoCancel(true);
                    // Action
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, pushCode,
                            push.first, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                    // The PendingIntent uses `pushCode` as its request code. With
                    // `FLAG_UPDATE_CURRENT`, a later push of the same code refreshes the extras,
                    // and `FLAG_ONE_SHOT` lets it fire once.
                    builder.setContentIntent(pendingIntent);
                    // Set Sound
                    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    // Falls back to the ringtone when no default notification sound is set.
                    if (defaultSoundUri == null) {
                        defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                        if (defaultSoundUri == null) {
                            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        }
                    }
                    builder.setSound(defaultSoundUri);
                    // BigText
                    Notification notification;
                    // `BigTextStyle` needs API 16 and up; older devices get a plain notification
                    // without expanded text.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        notification = new Notification.BigTextStyle(builder).bigText(push.second).build();
                        // When a car identifier exists, the expanded text shows it instead of the
                        // message; the collapsed text stays `push.second`.
                        if (carIdentifier != null) {
                            notification = new Notification.BigTextStyle(builder)
                                    .bigText(carIdentifier).build();
                        }
                    } else {
                        notification = builder.getNotification();
                    }
                    // Add notification
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Reusing `pushCode` as the id means a new push of the same kind replaces the
                    // one already shown.
                    mNotificationManager.notify(pushCode, notification);
                }
            }
        } else {
            Log.e("DISABLE PUSH", "You have push notification, but you not login user!");
        }
    }

    private void saveToDB(long id, String carIdentifier) {
        // The helper is released after the try block, so the release also runs after a logged
        // `SQLException`.
        DatabaseHelper helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            Dao<TaxiRide, Long> taxiRideDao = helper.getTaxiRideDao();
            UpdateBuilder<TaxiRide, Long> updateBuilder = taxiRideDao.updateBuilder();
            // Updates only `car_identifier` on the row whose id matches; if no row matches,
            // nothing is changed.
            updateBuilder.where().eq("id", id);
            updateBuilder.updateColumnValue("car_identifier", carIdentifier);
            updateBuilder.update();
        } catch (SQLException e) {
            Log.e(TAG, e.toString());
        }
        OpenHelperManager.releaseHelper();
    }
}
