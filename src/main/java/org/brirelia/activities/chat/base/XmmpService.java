/*
 * Polls for private messages on a Handler. onStartCommand starts a loop in which poll sends one
 * inbox request and schedules itself again after POLL_MS. Each message in a response goes to
 * deliver, which stores it and then broadcasts it inside this package, where an open
 * PersonalChatActivity for that sender shows it. The loop ends when the token is gone or the
 * service is destroyed.
 */
package org.brirelia.activities.chat.base;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.activities.chat.PersonalChatActivity;
import org.brirelia.activities.chat.entity.NewChatMessage;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.L;
import org.brirelia.web.params.RestUrls;
import org.withmyfrieds.db.DatabaseHelper;

/**
 * The private-message channel, started after sign-in: while a token is stored it fetches the
 * messages sent to the user (each handed out once by the server) every POLL_MS, keeps them as
 * NewChatMessage and broadcasts each on PersonalChatActivity.ACTION_CHAT_MESSAGE.
 */
public class XmmpService extends Service {
    /**
     * 30000 ms, so one poll every 30 seconds.
     */
    static final long POLL_MS = 30000;

    private final Handler mHandler = new Handler();
    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            poll();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start first drops the pending poll, so only one loop runs at a time.
        mHandler.removeCallbacks(mPoll);
        if (UserPreferences.getToken() == null) {
            stopSelf();
            // With no token there is nothing to fetch, and START_NOT_STICKY keeps the system from
            // recreating the service.
            return START_NOT_STICKY;
        }
        poll();
        // If the process is killed, START_STICKY has the system recreate the service, and
        // onStartCommand runs again to restart the loop.
        return START_STICKY;
    }

    void poll() {
        // Checked on every round as well, so signing out ends the loop at the next poll.
        if (UserPreferences.getToken() == null) {
            stopSelf();
            return;
        }
        // The error listener is null, so a failed round is skipped and the next one still runs.
        RequestQueueUtil.addRequest(this, new JsonArrayRequest(RestUrls.PRIVATE_INBOX, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    deliver(response.optJSONObject(i));
                }
            }
        }, null) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return BaseChatActivity.authHeaders();
            }
        });
        // Scheduled right after queuing, not after the answer, so requests go out at a steady
        // spacing even when one is slow.
        mHandler.postDelayed(mPoll, POLL_MS);
    }

    private void deliver(JSONObject message) {
        // Read as text: it is parsed to a long for the stored row but broadcast as the string that
        // PersonalChatActivity.accept compares.
        String from = message.optString("user_id");
        try {
            OpenHelperManager.getHelper(this, DatabaseHelper.class).getDao(NewChatMessage.class)
                    .create(new NewChatMessage(Long.parseLong(from), message.optString("username"), message.optString("message")));
        } catch (SQLException e) {
            L.e("XmmpService: " + e);
        } finally {
            OpenHelperManager.releaseHelper();
        }
        // Broadcast even when storing failed, so an open chat still shows the message.
        Intent intent = new Intent(PersonalChatActivity.ACTION_CHAT_MESSAGE);
        // setPackage limits delivery to this app's receivers.
        intent.setPackage(getPackageName());
        intent.putExtra("user_id", from);
        intent.putExtra("username", message.optString("username"));
        intent.putExtra("message", message.optString("message"));
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Removes the queued poll so the Handler does not call poll on a destroyed service.
        mHandler.removeCallbacks(mPoll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
