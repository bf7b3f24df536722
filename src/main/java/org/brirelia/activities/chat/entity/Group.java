/*
 * Maps one chat group to a row of the chat_groups table through ORMLite annotations. ORMLite uses
 * the empty constructor to build groups when it reads rows, and code that fills a group by hand
 * uses the four-argument one. toString gives the label for the group, with its unread count added
 * when there is one.
 */
package org.brirelia.activities.chat.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A chat group of the user's company; newMessage counts the messages not read yet.
 */
@DatabaseTable(tableName = "chat_groups")
public class Group {

    /**
     * id = true makes this the table's primary key, set by the caller and never generated by the
     * database.
     */
    @DatabaseField(id = true, columnName = "id")
    private long id;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "image")
    private String image;
    @DatabaseField(columnName = "new_message")
    private int newMessage;

    public Group() {
    }

    public Group(long id, String name, String image, int newMessage) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.newMessage = newMessage;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNewMessage() {
        return newMessage;
    }

    @Override
    public String toString() {
        // The count is added only when positive: "Sales" with 3 gives "Sales (3)", with 0 just
        // "Sales".
        return newMessage > 0 ? name + " (" + newMessage + ")" : name;
    }
}
