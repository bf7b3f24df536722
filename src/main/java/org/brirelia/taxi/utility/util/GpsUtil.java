/*
 * Checks whether the GPS provider is on. If it is off, shows a dialog whose OK button opens the
 * system location settings; cancel just dismisses the dialog.
 */
package org.brirelia.taxi.utility.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import org.brirelia.R;

/**
 * Asks the user to turn on GPS when it is off.
 */
public class GpsUtil {

    public static void enableGPS(final Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Calling this while GPS is on shows nothing.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.taxi_enable_gps)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings screen's outcome is not awaited, so GPS may still be off
                        // when the user returns.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
