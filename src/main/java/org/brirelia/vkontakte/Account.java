/*
 * Holds the VK access token, email and user id in memory, and copies them to and from the private
 * "vk_account" preferences file. save writes with apply, so the disk write finishes in the
 * background. restore fills missing keys with null and 0. reset empties both the file and the
 * fields.
 */
package org.brirelia.vkontakte;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The VK account the user signed in with, kept in its own preferences file.
 */
public class Account {

    private static final String PREFS = "vk_account";

    public String access_token;
    public String user_email;
    public long user_id;

    public void save(Context context) {
        prefs(context).edit().putString("access_token", access_token).putString("user_email", user_email)
                .putLong("user_id", user_id).apply();
    }

    public void restore(Context context) {
        SharedPreferences prefs = prefs(context);
        access_token = prefs.getString("access_token", null);
        user_email = prefs.getString("user_email", null);
        // A user_id of 0 therefore means no id was saved.
        user_id = prefs.getLong("user_id", 0);
    }

    public void reset(Context context) {
        prefs(context).edit().clear().apply();
        access_token = null;
        user_email = null;
        user_id = 0;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
