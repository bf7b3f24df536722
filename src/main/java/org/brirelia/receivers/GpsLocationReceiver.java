/*
 * Starts or stops the location-sending service each time a broadcast arrives, but only while the
 * user's preference to show their GPS location is on: an enabled GPS provider starts the service
 * and a disabled one stops it.
 */
package org.brirelia.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import org.brirelia.UserPreferences;
import org.brirelia.services.SendUserEventsLocationService;

public class GpsLocationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) { 
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		// With the preference off nothing is started or stopped, so an already running service
		// keeps running.
		if (UserPreferences.getEnableShowMyGPSLocation()) { 
			if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Intent sendLocationIntent = new Intent(context, SendUserEventsLocationService.class);
				context.startService(sendLocationIntent);
			} else {
				Intent sendLocationIntent = new Intent(context, SendUserEventsLocationService.class);
				context.stopService(sendLocationIntent);
			}
		}
	}

}
