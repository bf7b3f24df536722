package org.brirelia;

import android.app.Activity;
import android.content.Intent;

import org.brirelia.taxi.utility.util.OnlineUtil;

/**
 * App-wide helpers that need no screen of their own.
 */
public class Utils {

    public static boolean isOnline() {
        return BaseApplication.context != null && OnlineUtil.isOnline(BaseApplication.context);
    }

    /**
     * Offers the message (and the link, when given) to any app that can send text.
     */
    public static void showShareDialog(Activity activity, String title, String message, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, link == null ? message : message + " " + link);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
