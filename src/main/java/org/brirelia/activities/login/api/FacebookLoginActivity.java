package org.brirelia.activities.login.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.UUID;

import org.brirelia.R;

/**
 * Stand-in for Facebook's sign-in page (Facebook is not reachable here): the user gives the e-mail
 * and name of the Facebook account; the page returns an access token made on the device with the
 * account's id ("user_id"), "email", "first_name" and "last_name". Back cancels.
 */
public class FacebookLoginActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_login);
        findViewById(R.id.vk_login_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String email = text(R.id.vk_email);
        if (TextUtils.isEmpty(email)) {
            ((EditText) findViewById(R.id.vk_email)).setError(getString(R.string.empty_email_and_password));
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("access_token", UUID.randomUUID().toString())
                .putExtra("user_id", String.valueOf(email.toLowerCase().hashCode() & 0x7fffffffL))
                .putExtra("email", email).putExtra("first_name", text(R.id.vk_first_name))
                .putExtra("last_name", text(R.id.vk_last_name)));
        finish();
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }
}
