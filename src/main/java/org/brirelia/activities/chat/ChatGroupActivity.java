/*
 * Shows a list that mixes two kinds of item in one ArrayAdapter. The company chat names from
 * R.array.company_chats come first, then the Group objects from GroupListRequest, each shown
 * through toString. Groups are appended when the response arrives and are also saved on the single
 * background thread by SaveGroupRunnable. A tap on one of the first three rows opens
 * CompanyChatActivity with the row index as chat id; taps on group rows do nothing.
 */
package org.brirelia.activities.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.R;
import org.brirelia.activities.chat.api.GroupListRequest;
import org.brirelia.activities.chat.entity.Group;
import org.brirelia.taxi.utility.util.RequestQueueUtil;

/**
 * The chat list: the three company chats (main, business, leisure), then the user's chat groups
 * with their new-message counts.
 */
public class ChatGroupActivity extends AppCompatActivity {
    /**
     * Holds both Strings and Groups, hence Object; the adapter renders each through toString.
     */
    private final List<Object> mItems = new ArrayList<>();
    private ArrayAdapter<Object> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setTitle(R.string.chat_title);
        findViewById(R.id.chat_input_bar).setVisibility(View.GONE);
        mItems.addAll(Arrays.asList(getResources().getStringArray(R.array.company_chats)));
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mItems);
        ListView list = (ListView) findViewById(R.id.chat_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The company chats sit at positions 0, 1 and 2 because they are added before any
                // group, so the position doubles as CHAT_ID_KEY. This holds only while
                // R.array.company_chats has three entries.
                if (position < 3) {
                    Intent intent = new Intent(ChatGroupActivity.this, CompanyChatActivity.class);
                    intent.putExtra(CompanyChatActivity.CHAT_ID_KEY, position);
                    startActivity(intent);
                }
            }
        });
        RequestQueueUtil.addRequest(this, new GroupListRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray groups = response.optJSONArray("groups");
                // With no "groups" key only the company chats remain. The request has no error
                // listener, so a failed request leaves them alone too.
                if (groups == null) {
                    return;
                }
                List<Group> list = new GsonBuilder().registerTypeAdapter(Group.class, new ChatGroupDeserialization())
                        .create().fromJson(groups.toString(), new TypeToken<List<Group>>() {
                        }.getType());
                // The runnable saves the parsed list itself, not mItems, while the same Group
                // objects are shown on screen.
                ExecutorServiceUtil.getSingleThreadPoolService().submit(new SaveGroupRunnable(list, ChatGroupActivity.this));
                mItems.addAll(list);
                mAdapter.notifyDataSetChanged();
            }
        }, null));
    }
}
