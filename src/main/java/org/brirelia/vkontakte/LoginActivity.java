package org.brirelia.vkontakte;

import android.content.Intent;

import com.perm.kate.api.Api;
import com.perm.kate.api.User;

import java.util.UUID;

import org.brirelia.activities.login.api.SocialLoginActivity;

/**
 * Stand-in for VK's sign-in page (VK OAuth is not reachable here): the page signs the account in at
 * the VK API stand-in and returns, as VK does, the extras "token", "user_id" and "user_email".
 */
public class LoginActivity extends SocialLoginActivity {

    @Override
    protected void signIn(String email, long accountId, String firstName, String lastName) {
        User user = new User();
        user.first_name = firstName;
        user.last_name = lastName;
        synchronized (Api.profiles) {
            Api.profiles.put(accountId, user);
        }
        setResult(RESULT_OK, new Intent().putExtra("token", UUID.randomUUID().toString())
                .putExtra("user_id", accountId).putExtra("user_email", email));
    }
}
