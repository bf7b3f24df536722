package org.brirelia.vkontakte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.perm.kate.api.Api;
import com.perm.kate.api.User;

import java.util.UUID;

import org.brirelia.R;

/**
 * Stand-in for VK's sign-in page (VK OAuth is not reachable here): the user gives the e-mail and
 * name of the VK account; the page signs it in at the VK API stand-in and returns, as VK does,
 * the extras "token", "user_id" and "user_email". Back cancels.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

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
        User user = new User();
        user.first_name = text(R.id.vk_first_name);
        user.last_name = text(R.id.vk_last_name);
        long userId = email.toLowerCase().hashCode() & 0x7fffffffL;
        synchronized (Api.profiles) {
            Api.profiles.put(userId, user);
        }
        setResult(RESULT_OK, new Intent().putExtra("token", UUID.randomUUID().toString())
                .putExtra("user_id", userId).putExtra("user_email", email));
        finish();
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }
}
