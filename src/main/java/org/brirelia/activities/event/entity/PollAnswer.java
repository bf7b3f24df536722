/*
 * ORMLite row in poll_answer for one answer, linked to its poll through the poll_id foreign
 * column.
 */
package org.brirelia.activities.event.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One option of a poll with its vote count; liked tells whether the user chose it.
 */
@DatabaseTable(tableName = "poll_answer")
public class PollAnswer {
    /**
     * With id = true, the id comes from the data and is not generated by the database.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField(foreign = true, columnName = "poll_id")
    private transient Poll poll;
    @DatabaseField
    private String name;
    @DatabaseField
    private String description;
    @DatabaseField
    private String image;
    @DatabaseField
    private int likes;
    @DatabaseField
    private boolean liked;

    public int getId() {
        return id;
    }

    /**
     * Package-private because Poll.setPollAnswers calls it so that each answer points back to its
     * poll.
     */
    void setPoll(Poll poll) {
        this.poll = poll;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public boolean getLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
