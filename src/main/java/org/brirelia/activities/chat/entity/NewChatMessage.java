/*
 * Maps one received chat message to a row of new_chat_messages: the group it belongs to, the
 * sender's username and the text. ORMLite needs the empty constructor to read rows back.
 */
package org.brirelia.activities.chat.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A chat message received while its chat was not open (group push or private message).
 */
@DatabaseTable(tableName = "new_chat_messages")
public class NewChatMessage {

    /**
     * generatedId lets the database assign the key on insert, so the three-argument constructor
     * leaves it at zero, and many rows may share one group id.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private long id;
    @DatabaseField(columnName = "group_id")
    private long groupId;
    @DatabaseField(columnName = "username")
    private String username;
    @DatabaseField(columnName = "message")
    private String message;

    public NewChatMessage() {
    }

    public NewChatMessage(long groupId, String username, String message) {
        this.groupId = groupId;
        this.username = username;
        this.message = message;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getUsername() {
        return username;
    }

    public String getMessage() {
        return message;
    }
}
