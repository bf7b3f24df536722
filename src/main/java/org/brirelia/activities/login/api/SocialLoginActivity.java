package org.brirelia.activities.login.api;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.brirelia.R;

/**
 * The sign-in page of a social network that is not reachable here: the user gives the e-mail and
 * name of the account; an e-mail is required. The account's id is made from the e-mail. Back cancels.
 */
public abstract class SocialLoginActivity extends Activity implements View.OnClickListener {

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
        signIn(email, email.toLowerCase().hashCode() & 0x7fffffffL, text(R.id.vk_first_name), text(R.id.vk_last_name));
        finish();
    }

    /** Sets the result the network's page returns. */
    protected abstract void signIn(String email, long accountId, String firstName, String lastName);

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }
}
