/*
 * ORMLite row in schedule_speakers for one speaker of one session. Name, avatar, company, position
 * and user id carry Gson names. The event, session and start date have no SerializedName and are
 * set together by setSession before saving, so a later query on those columns finds the row.
 */
package org.brirelia.activities.event.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A speaker of a schedule session, found by event_id, session_id and the session's start_date.
 */
@DatabaseTable(tableName = "schedule_speakers")
public class Speaker {

    /**
     * generatedId means the database assigns the id on insert, so saving the same speaker twice
     * gives two rows.
     */
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField(columnName = "event_id")
    private long eventId;
    @DatabaseField(columnName = "session_id")
    private long sessionId;
    @DatabaseField(columnName = "start_date")
    private long startDate;
    @SerializedName("user_id") @DatabaseField(columnName = "user_id")
    private int userId;
    @SerializedName("name") @DatabaseField(columnName = "name")
    private String name;
    @SerializedName("avatar") @DatabaseField(columnName = "avatar")
    private String avatar;
    @SerializedName("company") @DatabaseField(columnName = "company")
    private String company;
    @SerializedName("position") @DatabaseField(columnName = "position")
    private String position;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads.
     */
    public Speaker() {
    }

    /**
     * Sets all three lookup keys at once. For example, setSession(12, 340, startMs) ties the
     * speaker to session 340 of event 12 at that start time.
     */
    public void setSession(long eventId, long sessionId, long startDate) {
        this.eventId = eventId;
        this.sessionId = sessionId;
        this.startDate = startDate;
    }

    /** 0 when the speaker has no profile in the app. */
    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCompany() {
        return company;
    }

    public String getPosition() {
        return position;
    }

    public long getSessionId() {
        return sessionId;
    }
}
