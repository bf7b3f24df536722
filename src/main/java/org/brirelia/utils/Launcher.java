package org.brirelia.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import org.brirelia.R;

/**
 * Opens other apps for the user: the e-mail client with a letter to write.
 */
public class Launcher {
    private final Activity activity;

    public Launcher(Activity activity) {
        this.activity = activity;
    }

    public static void launchEmailClient(Activity activity, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    /** The start of a feedback letter: which app, version and device it is about. */
    public String getFeedBackEmail() {
        String version = "";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            L.e(e.toString());
        }
        return "\n\n--\n" + activity.getString(R.string.app_name) + " " + version + ", Android " + Build.VERSION.RELEASE
                + ", " + Build.MANUFACTURER + " " + Build.MODEL;
    }
}
