/*
 * Fits company chats into BaseChatActivity. Loading and sending go through the company-chat
 * requests keyed by the chat index. Incoming messages arrive on the ACTION_COMPANY_CHAT_MESSAGE
 * broadcast, which the base receiver accepts without filtering.
 */
package org.brirelia.activities.chat;

import android.os.Bundle;

import com.android.volley.Request;

import org.brirelia.R;
import org.brirelia.activities.chat.api.MessagesCompanyChatRequest;
import org.brirelia.activities.chat.api.SendCompanyMessageRequest;
import org.brirelia.activities.chat.base.BaseChatActivity;
import org.brirelia.taxi.utility.util.RequestQueueUtil;

/**
 * One company chat: CHAT_ID_KEY 0 main, 1 business, 2 leisure. Push 37 broadcasts new messages on
 * ACTION_COMPANY_CHAT_MESSAGE.
 */
public class CompanyChatActivity extends BaseChatActivity {
    public static final String CHAT_ID_KEY = "CHAT_ID_KEY";
    public static final String ACTION_COMPANY_CHAT_MESSAGE = "org.brirelia.ACTION_COMPANY_CHAT_MESSAGE";

    private int mChatId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate because the base onCreate already calls loadMessages, which
        // needs the chat id. A missing extra means chat 0.
        mChatId = getIntent().getIntExtra(CHAT_ID_KEY, 0);
        super.onCreate(savedInstanceState);
        // The index picks the title from the same array the chat list shows, so the names match.
        setTitle(getResources().getStringArray(R.array.company_chats)[mChatId]);
    }

    @Override
    protected void loadMessages() {
        RequestQueueUtil.addRequest(this, new MessagesCompanyChatRequest(mChatId, new com.android.volley.Response.Listener<org.json.JSONArray>() {
            @Override
            public void onResponse(org.json.JSONArray response) {
                showMessages(response);
            }
        }, mErrorListener));
    }

    @Override
    protected void sendMessage(String text) {
        // The app_id string resource must hold a decimal integer, which is sent with every
        // message.
        int appId = Integer.parseInt(getString(R.string.app_id));
        RequestQueueUtil.addRequest(this, new SendCompanyMessageRequest(Request.Method.POST, text, appId, mChatId,
                getSentListener(), mErrorListener));
    }

    @Override
    protected String getMessageAction() {
        return ACTION_COMPANY_CHAT_MESSAGE;
    }
}
