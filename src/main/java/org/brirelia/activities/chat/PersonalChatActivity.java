/*
 * Fills in BaseChatActivity for one partner. Loading and sending both use
 * RestUrls.PRIVATE_MESSAGES formatted with the partner's id, and accept drops broadcasts from
 * other senders. mUserId is set before super.onCreate, which loads the messages straight away.
 */
package org.brirelia.activities.chat;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.activities.chat.base.BaseChatActivity;
import org.brirelia.web.params.RestUrls;

/**
 * Private chat with one user: PROFILE_KEY (Long user id), PROFILE_NAME_KEY (title). Messages of
 * others arrive as broadcasts on ACTION_CHAT_MESSAGE (from XmmpService), kept when "user_id" is the
 * partner's.
 */
public class PersonalChatActivity extends BaseChatActivity {
    public static final String ACTION_CHAT_MESSAGE = "org.brirelia.ACTION_CHAT_MESSAGE";
    public static final String PROFILE_KEY = "PROFILE_KEY";
    public static final String PROFILE_NAME_KEY = "PROFILE_NAME_KEY";

    protected String mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Object id = getIntent().getSerializableExtra(PROFILE_KEY);
        // Read as Serializable so any boxed id works. String.valueOf gives the text used in the
        // URL and in the comparison in accept.
        mUserId = id == null ? null : String.valueOf(id);
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra(PROFILE_NAME_KEY);
        if (name != null) {
            setTitle(name);
        }
    }

    @Override
    protected void loadMessages() {
        get(String.format(RestUrls.PRIVATE_MESSAGES, mUserId));
    }

    @Override
    protected void sendMessage(String text) {
        try {
            // The answer goes to the base sent listener, which clears the input and shows the
            // stored message.
            post(String.format(RestUrls.PRIVATE_MESSAGES, mUserId), new JSONObject().put("message", text));
        } catch (JSONException ignored) {
        }
    }

    @Override
    protected String getMessageAction() {
        return ACTION_CHAT_MESSAGE;
    }

    @Override
    protected boolean accept(Intent intent) {
        // Compares text because XmmpService puts "user_id" into the broadcast as a string.
        return String.valueOf(mUserId).equals(intent.getStringExtra("user_id"));
    }
}
