/*
 * Subclass of MyEventLoader that adds only its own ID. Its constructor hands just the context to
 * the parent.
 */
package org.brirelia.activities.event.async;

import android.content.Context;
import android.os.Bundle;

/**
 * Reloads my events from the database.
 */
public class MyEventsUpdateLoader extends MyEventLoader {

    public static final int ID = 125241207;

    public MyEventsUpdateLoader(Context context, Bundle args) {
        super(context);
    }
}
