/*
 * Runs the chat screens against a local forum server seeded with two users of company 1816, their
 * two company chats, two groups and one private message, signed in as user 1. Each test builds an
 * activity and uses waitFor to run the main looper until the list reaches an expected count. It
 * then drives the input field and send button and checks both the list rows and what the server
 * stored. The private-chat test then switches the token to user 2, opens the other side of the
 * chat and starts the chat service to check delivery and local storage.
 */
package org.brirelia.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.chat.ChatGroupActivity;
import org.brirelia.activities.chat.CompanyChatActivity;
import org.brirelia.activities.chat.PersonalChatActivity;
import org.brirelia.activities.chat.PrivateActivity;
import org.brirelia.activities.chat.base.XmmpService;
import org.brirelia.activities.chat.entity.NewChatMessage;
import org.brirelia.stub.server.ForumServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.withmyfrieds.db.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Anna (1) and Petro (2) of company 1816: its chats, a group and a private chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Written with single quotes and turned into JSON by replacing each with a double quote, so no
     * value here may contain an apostrophe.
     */
    static final String DATA = ("{'users': [{'id': 1, 'first_name': 'Anna', 'last_name': 'Koval'},"
            + " {'id': 2, 'first_name': 'Petro', 'last_name': 'Shevchuk'}],"
            + " 'tokens': {'token-anna': 1, 'token-petro': 2},"
            + " 'chat_groups': [{'id': 5, 'name': 'Speakers', 'new_messages': 3, 'user_ids': [1]},"
            + "   {'id': 6, 'name': 'Staff', 'user_ids': [2]}],"
            + " 'company_messages': [{'id': 1, 'company_id': '1816', 'chat_id': 1, 'user_id': 2, 'username': 'Petro Shevchuk', 'message': 'Deals?'},"
            + "   {'id': 2, 'company_id': '1816', 'chat_id': 2, 'user_id': 2, 'username': 'Petro Shevchuk', 'message': 'Beer?'}],"
            + " 'private_messages': [{'id': 1, 'from': 2, 'to': 1, 'username': 'Petro Shevchuk', 'message': 'Hi Anna', 'delivered': true}]}")
            .replace('\'', '"');
    private ForumServer server;

    @Before
    public void setUp() throws Exception {
        server = ForumServer.start(new ByteArrayInputStream(DATA.getBytes("UTF-8")));
        // Every test starts as user 1, whom this token maps to in the seeded tokens.
        UserPreferences.setToken("token-anna");
        UserPreferences.setUserId("1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 40 seconds; between checks it runs the main looper so results posted by
        // network threads reach the views.
        long end = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.chat_list);
    }

    private void send(Activity a, String text) {
        ((EditText) a.findViewById(R.id.chat_input)).setText(text);
        a.findViewById(R.id.chat_send).performClick();
    }

    private JsonArray stored(String key) {
        synchronized (server.data()) {
            // A deep copy taken under the lock lets assertions read the array while the server
            // keeps changing the live one.
            return server.data().getAsJsonArray(key).deepCopy();
        }
    }

    @Test
    public void chatListOpensCompanyChats() throws Exception {
        Activity a = Robolectric.buildActivity(ChatGroupActivity.class).setup().get();
        final ListView list = list(a);
        // The list must reach four rows before row 3 is checked; its label carries the group's
        // new_messages count, 3, in parentheses.
        waitFor(() -> list.getCount() == 4);
        assertEquals("Speakers (3)", list.getItemAtPosition(3).toString());
        // Clicking position 2 must start the company chat with chat id 2.
        list.performItemClick(null, 2, 2);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CompanyChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra(CompanyChatActivity.CHAT_ID_KEY, -1));
    }

    @Test
    public void companyChatListsSendsAndReceives() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyChatActivity.class)
                .putExtra(CompanyChatActivity.CHAT_ID_KEY, 1);
        Activity a = Robolectric.buildActivity(CompanyChatActivity.class, intent).setup().get();
        final ListView list = list(a);
        // Only the company message with chat_id 1 belongs in this chat, so one row appears.
        waitFor(() -> list.getCount() == 1);
        assertEquals("Petro Shevchuk: Deals?", list.getItemAtPosition(0));
        send(a, "Let's talk");
        waitFor(() -> list.getCount() == 2);
        // The seeded array has two entries, so the sent message is at index 2 and must carry chat
        // id 1 and company 1816.
        JsonObject sent = stored("company_messages").get(2).getAsJsonObject();
        assertEquals(1, sent.get("chat_id").getAsInt());
        assertEquals("1816", sent.get("company_id").getAsString());
        assertEquals("Anna Koval: Let's talk", list.getItemAtPosition(1));

        // A broadcast with the company-chat action adds a row built as username, colon, message;
        // idling the looper delivers it.
        a.sendBroadcast(new Intent(CompanyChatActivity.ACTION_COMPANY_CHAT_MESSAGE)
                .putExtra("username", "Petro").putExtra("message", "Sure"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Petro: Sure", list.getItemAtPosition(2));
    }

    @Test
    public void privateChatSendsAndPartnerReceives() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalChatActivity.class)
                .putExtra(PersonalChatActivity.PROFILE_KEY, Long.valueOf(2)).putExtra(PersonalChatActivity.PROFILE_NAME_KEY, "Petro");
        Activity a = Robolectric.buildActivity(PersonalChatActivity.class, intent).setup().get();
        final ListView list = list(a);
        // The seeded private message gives the one starting row.
        waitFor(() -> list.getCount() == 1);
        send(a, "Hi Petro");
        waitFor(() -> list.getCount() == 2);
        // The sent message lands at index 1 of private_messages, addressed to user 2.
        assertEquals(2, stored("private_messages").get(1).getAsJsonObject().get("to").getAsInt());

        // Petro's device: the chat channel hands the message over once, and his open chat shows it
        UserPreferences.setToken("token-petro");
        // The other device is simulated in the same process by swapping the token before opening
        // the private chat with user 1.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PrivateActivity.class).putExtra("key_chat_private_with", "1");
        final ListView petro = list(Robolectric.buildActivity(PrivateActivity.class, open).setup().get());
        // Both stored messages show before the service runs.
        waitFor(() -> petro.getCount() == 2);
        // Starting the service with start id 1 begins handing over pending messages.
        Robolectric.buildService(XmmpService.class).create().startCommand(0, 1);
        final DatabaseHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        // A third row appears once the service delivers the message to the open chat.
        waitFor(() -> petro.getCount() == 3);
        assertEquals("Anna Koval: Hi Petro", petro.getItemAtPosition(2));
        List<NewChatMessage> kept = db.getDao(NewChatMessage.class).queryForAll();
        // Exactly one NewChatMessage is kept locally, with group id 1, and the server marks the
        // sent private message delivered.
        assertEquals(1, kept.size());
        assertEquals(1, kept.get(0).getGroupId());
        assertTrue(stored("private_messages").get(1).getAsJsonObject().get("delivered").getAsBoolean());
    }
}
