package org.brirelia.activities.chat;

import android.os.Bundle;

/**
 * The private chat a push (codes 14, 15) opens: the partner's id comes as "key_chat_private_with".
 */
public class PrivateActivity extends PersonalChatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String with = getIntent().getStringExtra("key_chat_private_with");
        if (with != null) {
            getIntent().putExtra(PROFILE_KEY, Long.valueOf(with));
        }
        super.onCreate(savedInstanceState);
    }
}
