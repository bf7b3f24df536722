/*
 * Stores a speaker's talk in the schedule_events table. Gson fills the exposed fields from JSON
 * keys named in CheckInPeopleDbContract, while eventId and speakerId have no SerializedName and
 * link the row to its event and speaker. Serializable lets the object be written with Java
 * serialization.
 */
package org.brirelia.schedule.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.brirelia.activities.event.CheckInPeopleDbContract;

/**
 * A talk of a speaker (the "schedule_theme" list of a speaker). Rows are found by event_id and
 * speaker_id. Times are epoch seconds.
 */
@DatabaseTable(tableName = "schedule_events")
public class ScheduleEvents implements Serializable {

    /**
     * Local generated key; the server id column below is not unique, so the same talk may be
     * stored in more than one row.
     */
    @DatabaseField(generatedId = true)
    private long rowId;
    @DatabaseField(columnName = CheckInPeopleDbContract.ID) @Expose(serialize = true) @SerializedName(CheckInPeopleDbContract.ID)
    private long id;
    @DatabaseField(columnName = CheckInPeopleDbContract.EVENT_ID)
    private long eventId;
    /**
     * Filled locally rather than from JSON; rows are looked up by this together with event_id.
     */
    @DatabaseField(columnName = "speaker_id")
    private long speakerId;
    @DatabaseField(columnName = CheckInPeopleDbContract.TITLE) @Expose(serialize = true) @SerializedName(CheckInPeopleDbContract.TITLE)
    private String title;
    @DatabaseField(columnName = CheckInPeopleDbContract.START_DATE) @Expose(serialize = true) @SerializedName(CheckInPeopleDbContract.START_DATE)
    private long startDate;
    @DatabaseField(columnName = CheckInPeopleDbContract.THREAD) @Expose(serialize = true) @SerializedName(CheckInPeopleDbContract.THREAD)
    private String thread;
    @DatabaseField(columnName = CheckInPeopleDbContract.FAVORITE) @Expose(serialize = true) @SerializedName(CheckInPeopleDbContract.FAVORITE)
    private int favorite;

    public ScheduleEvents() {
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getStartDate() {
        return startDate;
    }

    public String getThread() {
        return thread;
    }

    /**
     * Same int flag as ScheduleEvent: only the value 1 reads as favourite.
     */
    public boolean isFavorite() {
        return favorite == 1;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }
}
