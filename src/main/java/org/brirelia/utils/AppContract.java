/*
 * Reads the app's flavor name, type, company ids and event id from resources, and holds
 * package-name and app-type constants.
 */
package org.brirelia.utils;

import android.content.Context;

import org.brirelia.R;

public class AppContract {

    public static final String TAXI_APP_PACKAGE_NAME = "taxi";
    public static final String TRANSPORT_APP_PACKAGE_NAME = "transports";
    public static final int ONE_EVENT_APP_TYPE = 2;
    public static final int APP_WITH_COMPANY_EVENTS = 4;
    public static final int APP_ONLY_COMPANY_EVENTS = 3;
    public static final int APP_SEVERELY_ONE_EVENT = 5;


    public static String getOneAppFlavorName(Context context) {
        return context.getString(R.string.app_flavor);
    }

    public static Integer getOneAppFlavorType(Context context) {
        // Throws NumberFormatException when the app_type string is not a whole number; otherwise
        // it returns a boxed Integer.
        return Integer.valueOf(context.getString(R.string.app_type));
    }

    /**
     * Retrieve specific company ids.
     */
    public static String[] getOneAppFlavorCompanyId(Context context) {
        return context.getResources().getStringArray(R.array.company_id);
    }

    public static int getOneEventId(Context context) {
        // Returns a primitive int, unlike getOneAppFlavorType, and also throws
        // NumberFormatException on a non-numeric event_id.
        return Integer
                .parseInt(context.getResources().
                        getString(R.string.event_id));
    }
}
