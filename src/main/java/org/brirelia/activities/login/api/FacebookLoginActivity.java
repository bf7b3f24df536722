package org.brirelia.activities.login.api;

import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for Facebook's sign-in page (Facebook is not reachable here): the page returns an access
 * token made on the device with the account's id ("user_id"), "email", "first_name" and "last_name".
 */
public class FacebookLoginActivity extends SocialLoginActivity {

    @Override
    protected void signIn(String email, long accountId, String firstName, String lastName) {
        setResult(RESULT_OK, new Intent().putExtra("access_token", UUID.randomUUID().toString())
                .putExtra("user_id", String.valueOf(accountId))
                .putExtra("email", email).putExtra("first_name", firstName)
                .putExtra("last_name", lastName));
    }
}
