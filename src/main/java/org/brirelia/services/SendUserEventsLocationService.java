/*
 * Runs a bound, sticky service that, while the user has at least one event allowing location
 * sharing, receives fused location updates and forwards each fix. Creation connects a Google API
 * client. Once it connects, startLocationUpdates checks the fine-location permission and the
 * stored allowed-event set, requests updates with the cached LocationRequest, and puts the service
 * in the foreground with an ongoing notification. While a token is stored, each fix is sent on a
 * thread pool through SendMyLocationRunnable and posted on EventBus as a LocationEvent.
 * stopLocationUpdates removes event ids from the stored set and, once the set is empty, drops the
 * notification and the updates.
 */
package org.brirelia.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import de.greenrobot.event.EventBus;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.event.user_location.EventUserLocationActivity;
import org.brirelia.event.user_location.event_bus_pojo.LocationEvent;
import org.brirelia.event.user_location.event_bus_pojo.PermissionRequestEvent;
import org.brirelia.taxi.utility.runnable.SendMyLocationRunnable;

public class SendUserEventsLocationService extends Service implements GoogleApiClient.ConnectionCallbacks,
																	  GoogleApiClient.OnConnectionFailedListener,
																	  LocationListener
{
	/**
	 * Returned by onBind, so bound clients can call getService and use the public start, stop and
	 * interval methods directly.
	 */
	private IBinder mBinder = new SendPassengersLocationBinder();
	public static final String NAME = SendUserEventsLocationService.class.getName();

	private GoogleApiClient mGoogleApiClient;
	private ExecutorService service;
	private LocationRequest mLocationRequest;
	private NotificationManager mNotificationManager;
	public static final long DONT_ADD_TO_LOCATION_STACK = 0;
	/** startForeground takes no id 0. */
	private static final int NOTIFICATION_ID = 1;

	private boolean isStartLocation = false;
	/**
	 * Set by setInterval so that createLocationRequest builds a new request instead of reusing the
	 * cached one.
	 */
	private boolean isNeedRecreate  = false;
	/**
	 * Update interval in milliseconds: 60*60*1000 = 3,600,000 ms, one hour. It is used as both the
	 * normal and the fastest interval.
	 */
	private long INTERVAL = 60 * 60 * 1000;

	@Nullable
	@Override public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	/**
	 * The intent is not read here. START_STICKY only asks the system to recreate the service after
	 * it is killed, and recreation runs onCreate, which reconnects the client.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId)
	{
		return START_STICKY;
	}

	public class SendPassengersLocationBinder extends Binder
	{
		public SendUserEventsLocationService getService()
		{
			return SendUserEventsLocationService.this;
		}
	}

	@Override public void onCreate()
	{
		super.onCreate();
		// Each location send runs on a reused or new pool thread, so a slow send does not hold up
		// the location callback.
		service = Executors.newCachedThreadPool();
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
		// connect is asynchronous, so updates are requested later from onConnected rather than
		// here.
		mGoogleApiClient.connect();
		mLocationRequest = createLocationRequest();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override public void onDestroy()
	{
		super.onDestroy();
		removeNotification();
		mGoogleApiClient.disconnect();
	}

	@Override public void onConnected(Bundle bundle)
	{
		startLocationUpdates();
	}

	@Override public void onConnectionSuspended(int i)
	{
		// Reconnects at once; onConnected then requests updates again.
		mGoogleApiClient.connect();
	}

	@Override public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
	{

	}

	@Override public void onLocationChanged(Location location)
	{
		// Without a token the service stops itself instead of sending. With a token the fix is
		// sent off-thread and also posted to any EventBus subscribers.
		if (UserPreferences.getToken() != null)
		{
			SendMyLocationRunnable runnable = new SendMyLocationRunnable(location, this);
			service.execute(runnable);
			EventBus.getDefault().post(new LocationEvent(location));
			Log.e(NAME, location.toString());
		}
		else
		{
			Log.e(NAME, "Token null");
			stopSelf();
		}
	}

	/**
	 * Builds the request only on first use or after setInterval flagged it stale; otherwise it
	 * returns the cached one. Example: setInterval(300000) and then startLocation give a new
	 * request with 5-minute normal and fastest intervals at balanced power accuracy.
	 */
	private LocationRequest createLocationRequest()
	{
		if (isNeedRecreate || mLocationRequest == null)
		{
			isNeedRecreate = false;
			mLocationRequest = new LocationRequest();
			mLocationRequest.setInterval(INTERVAL);
			mLocationRequest.setFastestInterval(INTERVAL);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		}
		return mLocationRequest;
	}

	/**
	 * Synchronized with stopLocationUpdates so that reading the allowed-event set and starting or
	 * stopping updates do not interleave. If the client is disconnected, this only reconnects, and
	 * onConnected calls back here. Without permission it posts a PermissionRequestEvent and does
	 * nothing else. With permission but no allowed events, the service stops itself.
	 */
	public synchronized void startLocationUpdates()
	{
		Set<String> eventAllowedLocation = UserPreferences.getAllowedLocationEvent();
		if (mGoogleApiClient.isConnected())
		{
			int hasAccessFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
			if (hasAccessFineLocation != PackageManager.PERMISSION_GRANTED)
			{
				EventBus.getDefault().post(new PermissionRequestEvent(Manifest.permission.ACCESS_FINE_LOCATION));
			}
			else if (eventAllowedLocation != null && eventAllowedLocation.size() != 0)
			{
				startLocation();
				showNotification();
			}
			else
			{
				stopSelf();
			}
		}
		else
		{
			mGoogleApiClient.connect();
		}
	}

	/**
	 * Checks the permission again because bound clients can call this public method directly.
	 */
	public void startLocation()
	{
		int hasAccessFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		if (hasAccessFineLocation != PackageManager.PERMISSION_GRANTED)
		{
			EventBus.getDefault().post(new PermissionRequestEvent(Manifest.permission.ACCESS_FINE_LOCATION));
		}
		else
		{
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, createLocationRequest(), this);
		}
	}

	/**
	 * Ids are stored as strings, so id 42 removes "42". Updates and the notification stop only
	 * when the set is then missing or empty and the client is connected. Removing one id of
	 * several leaves tracking on.
	 */
	public synchronized void stopLocationUpdates(long idEventForRemove)
	{
		Set<String> eventAllowedLocation = UserPreferences.getAllowedLocationEvent();
		if (eventAllowedLocation != null && eventAllowedLocation.contains(String.valueOf(idEventForRemove)))
		{
			eventAllowedLocation.remove(String.valueOf(idEventForRemove));
			UserPreferences.setAllowedLocationEvent(eventAllowedLocation);
		}
		if ((eventAllowedLocation == null || eventAllowedLocation.size() == 0) && mGoogleApiClient.isConnected())
		{
			removeNotification();
			int hasAccessFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
			if (hasAccessFineLocation == PackageManager.PERMISSION_GRANTED)
			{
				removeLocation();
			}
		}
	}

	private void removeLocation()
	{
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
	}

	/**
	 * Marks the cached request stale; the new value takes effect the next time startLocation
	 * requests updates.
	 */
	public void setInterval(long interval)
	{
		INTERVAL = interval;
		isNeedRecreate = true;
	}

	/**
	 * Cancels every notification this app has posted, then makes the service foreground with an
	 * ongoing notification that opens EventUserLocationActivity.
	 */
	private void showNotification()
	{
		mNotificationManager.cancelAll();
		Resources res = getResources();
		Intent notificationIntent = new Intent(getApplicationContext(), EventUserLocationActivity.class);
		Notification notification = new NotificationCompat.Builder(this)
				.setContentTitle(res.getString(R.string.app_name))
				.setContentText(getString(R.string.gps_enable_on_30_minutes))
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_launcher))
				.setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		startForeground(NOTIFICATION_ID, notification);
		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}

	private void removeNotification()
	{
		// A foreground service's notification stays until the service leaves the foreground.
		stopForeground(true);
		// cancelAll also clears any other notification the app has posted, not just this service's
		// one.
		mNotificationManager.cancelAll();
	}
}
