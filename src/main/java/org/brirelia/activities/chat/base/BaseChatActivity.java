/*
 * Shares one chat screen among subclasses, which supply loadMessages, sendMessage, the broadcast
 * action and, optionally, accept. onCreate wires the list and send button, registers the receiver,
 * then calls loadMessages, so any subclass fields those calls need must be set before
 * super.onCreate. A load replaces the whole list through showMessages, while sent and broadcast
 * messages are appended through add, all as "username: message" lines. authHeaders also serves
 * XmmpService.
 */
package org.brirelia.activities.chat.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.utility.util.RequestQueueUtil;

/**
 * One chat screen: loads the messages, sends the typed one and appends the ones broadcast on
 * {@link #getMessageAction()} (pushes, XmmpService) while the screen is open.
 */
public abstract class BaseChatActivity extends AppCompatActivity {
    /**
     * Backs mAdapter directly; after changing it, call notifyDataSetChanged on the main thread.
     */
    protected final ArrayList<String> mMessages = new ArrayList<>();
    protected ArrayAdapter<String> mAdapter;
    protected EditText mInput;
    private static final String CHAT_MESSAGE_PERMISSION = "org.brirelia.permission.CHAT_MESSAGE";

    /**
     * Registered from onCreate to onDestroy, so messages keep arriving while the screen is in the
     * background.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (accept(intent)) {
                add(intent.getStringExtra("username"), intent.getStringExtra("message"));
            }
        }
    };

    protected abstract void loadMessages();

    protected abstract void sendMessage(String text);

    protected abstract String getMessageAction();

    /**
     * By default every broadcast on the action is taken; subclasses can narrow this to one
     * conversation.
     */
    protected boolean accept(Intent intent) {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mMessages);
        ((ListView) findViewById(R.id.chat_list)).setAdapter(mAdapter);
        mInput = (EditText) findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mInput.getText().toString().trim();
                // Blank or whitespace-only input sends nothing. The text stays in the box until a
                // send succeeds and getSentListener clears it.
                if (!text.isEmpty()) {
                    sendMessage(text);
                }
            }
        });
        // Only senders holding the app's signature permission, that is this app, reach the chat.
        registerReceiver(mReceiver, new IntentFilter(getMessageAction()), CHAT_MESSAGE_PERMISSION, null);
        loadMessages();
    }

    @Override
    protected void onDestroy() {
        // Pairs the registration in onCreate so the receiver does not outlive the screen.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    protected void add(String username, String message) {
        mMessages.add(username + ": " + message);
        mAdapter.notifyDataSetChanged();
    }

    protected void showMessages(JSONArray array) {
        // A load replaces everything shown, including lines that add appended before the load
        // arrived.
        mMessages.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // optString gives "" for a missing key, so such a row reads ": text" or "name: ".
            mMessages.add(o.optString("username") + ": " + o.optString("message"));
        }
        mAdapter.notifyDataSetChanged();
    }

    /** GET of a message list with the user's token. */
    protected void get(String url) {
        RequestQueueUtil.addRequest(this, new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                showMessages(response);
            }
        }, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders();
            }
        });
    }

    /** POST of {"message"} with the user's token; the answer is the stored message. */
    protected void post(String url, JSONObject body) {
        RequestQueueUtil.addRequest(this, new JsonObjectRequest(Request.Method.POST, url, body, getSentListener(), mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders();
            }
        });
    }

    /**
     * Shared by post and CompanyChatActivity's own send request. It expects the server to echo the
     * stored message with "username" and "message".
     */
    protected Response.Listener<JSONObject> getSentListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mInput.setText("");
                add(response.optString("username"), response.optString("message"));
            }
        };
    }

    /**
     * One listener for loads and sends alike. A failed send leaves the typed text in place.
     */
    protected final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(BaseChatActivity.this, R.string.chat_error, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Package-private and static so XmmpService can sign its polls the same way. The token is read
     * on each call.
     */
    static Map<String, String> authHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
