package org.brirelia.activities.event.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A survey of an event. liked tells whether the user has already voted in it; multiple allows
 * more than one answer. The answers come from their own table, ordered by id.
 */
@DatabaseTable(tableName = "poll")
public class Poll {
    @DatabaseField(id = true, columnName = "id")
    @SerializedName("id")
    private long pollId;
    @DatabaseField(columnName = "event_id")
    private String eventId;
    @DatabaseField
    private String name;
    @DatabaseField
    private boolean multiple;
    @DatabaseField
    private boolean liked;
    @ForeignCollectionField(eager = true, orderColumnName = "id")
    private transient ForeignCollection<PollAnswer> answers;
    private transient List<PollAnswer> pollAnswers;

    public long getPollId() {
        return pollId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getName() {
        return name;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    /**
     * The same list on every call, so changes and sorting made by the screens stay in it.
     */
    public List<PollAnswer> getPollAnswers() {
        if (pollAnswers == null) {
            pollAnswers = answers != null ? new ArrayList<>(answers) : new ArrayList<PollAnswer>();
        }
        return pollAnswers;
    }

    public void setPollAnswers(List<PollAnswer> answers) {
        for (PollAnswer answer : answers) {
            answer.setPoll(this);
        }
        pollAnswers = answers;
    }
}
