/*
 * Handles the result of a VK sign-in. loadUserProfile reads the token, email and user id from the
 * returned Intent, saves them in an Account, and starts a LoadVkProfileTask. The task's result
 * goes to saveLoginPreference, which copies profile fields into UserPreferences and reports
 * LoginType.VK to the callback interface; on error, the saved account is reset and onError is
 * reported. saveLoginPreference uses the context field set by setContext, not the context passed
 * to loadUserProfile, so that field must be set before a result arrives.
 */
package org.brirelia.activities.login.api;

import android.content.Context;
import android.content.Intent;

import com.perm.kate.api.User;

import org.brirelia.UserPreferences;
import org.brirelia.activities.login.LoginType;
import org.brirelia.utils.L;
import org.brirelia.vkontakte.Account;

public class VkLoginCallback extends LoginCallback<User> {
    private String userEmail;
    private Context context;

    @Override
    public void saveLoginPreference(User user) {
        L.d(user.toString());

        final Account account = new Account();
        // The user id is read back from the Account saved in loadUserProfile, not from the VK User
        // object.
        account.restore(context);

        L.e("============ " + userEmail);
        UserPreferences.setVkontakteUserId(account.user_id + "");
        UserPreferences.setUserFirstName(user.first_name);
        UserPreferences.setUserLastName(user.last_name);
        UserPreferences.setUserAvatarUrl(user.photo_big);
        // About and birthday are cleared to empty strings rather than filled from the VK profile.
        UserPreferences.setUserAbout("");
        UserPreferences.setUserBirthday("");
        UserPreferences.setEmail(userEmail);
        UserPreferences.enableNotofocations(true);
        L.d(user.toString());

        if (getCallbackInterface() != null) {
            getCallbackInterface().onComplete(LoginType.VK);
        }

    }

    public void call(Intent data, Context context) {
        loadUserProfile(data, context);
    }

    public void loadUserProfile(Intent data, final Context context) {
        final Account account = new Account();
        account.access_token = data.getStringExtra("token");
        account.user_email = data.getStringExtra("user_email");
        // Falls back to 0 when the Intent carries no user_id extra.
        account.user_id = data.getLongExtra("user_id", 0);


        // Kept in a field because saveLoginPreference runs later, from the task callback.
        setUserEmail(data.getStringExtra("user_email"));

        L.d("account.access_token received: " + (account.access_token != null));
        L.d("account.user_id: " + account.user_id);
        L.d("email: " + data.getStringExtra("email"));

        // Saved before the task starts so that restore in saveLoginPreference finds these values.
        account.save(context);


        LoadVkProfileTask lvpt = new LoadVkProfileTask() {
            @Override
            protected void onResult(User result) {
                saveLoginPreference(result);
            }

            @Override
            protected void onError(Exception ex) {
                super.onError(ex);
                // Undoes the save made above before the failure is reported.
                account.reset(context);

                if (getCallbackInterface() != null) {
                    getCallbackInterface().onError();
                }

            }
        };

        lvpt.setAccessToken(account.access_token);
        lvpt.setUserId(account.user_id);

        lvpt.execute();
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
