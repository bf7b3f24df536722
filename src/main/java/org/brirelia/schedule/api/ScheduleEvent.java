/*
 * Session model with three roles: Gson reads it from the schedule JSON, ORMLite stores it in
 * schedule_event keyed by the server id, and Parcelable lets it be passed in a Parcel. The parcel
 * constructor and writeToParcel must list the fields in the same order and with the same types.
 * listSpeakers is neither a column nor parcelled, so it is only filled when the object comes
 * straight from JSON.
 */
package org.brirelia.schedule.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import org.brirelia.activities.event.entity.Speaker;

/**
 * One session of an event's schedule. dayId is the day's start in epoch seconds, as are the start
 * and end dates; thread is the hall. The speakers arrive with the session from the server and are
 * kept in their own table.
 */
@DatabaseTable(tableName = "schedule_event")
public class ScheduleEvent implements Parcelable {
    /**
     * id = true makes the server id the primary key, so createOrUpdate replaces the row with that
     * id instead of adding a second one.
     */
    @DatabaseField(id = true, columnName = "id")
    private long id;
    @DatabaseField(columnName = "event_id")
    @SerializedName("event_id")
    private long eventId;
    /**
     * NewEventScheduleActivity narrows this to int to group sessions into days and multiplies it
     * by 1000 to build a Date.
     */
    @DatabaseField(columnName = "day_id")
    @SerializedName("day_id")
    private long dayId;
    /**
     * Hall name; LoadScheduleDayFromDBTask puts sessions with equal thread strings into one list.
     */
    @DatabaseField
    private String thread;
    /**
     * Order within a day; the day query sorts ascending on this column.
     */
    @DatabaseField
    private int sort;
    @DatabaseField(columnName = "start_date")
    @SerializedName("start_date")
    private long startDate;
    @DatabaseField(columnName = "end_date")
    @SerializedName("end_date")
    private long endDate;
    @DatabaseField
    private String title;
    @DatabaseField
    private String description;
    @DatabaseField
    private String address;
    @DatabaseField(columnName = "video_url")
    @SerializedName("video_url")
    private String videoUrl;
    @DatabaseField(columnName = "presentation_url")
    @SerializedName("presentation_url")
    private String presentationUrl;
    /**
     * Stored as an int flag, and only the value 1 counts as favourite in isFavorite.
     */
    @DatabaseField
    private int favorite;
    @DatabaseField
    private String background;
    /**
     * Has no DatabaseField and is not parcelled, so after a database load or unparcelling it is
     * null.
     */
    @SerializedName("speakers")
    private List<Speaker> listSpeakers;

    public ScheduleEvent() {
    }

    /**
     * Must read in exactly the order writeToParcel writes. A field added to one method has to go
     * at the same position in the other, or every later value shifts.
     */
    protected ScheduleEvent(Parcel in) {
        id = in.readLong();
        eventId = in.readLong();
        dayId = in.readLong();
        thread = in.readString();
        sort = in.readInt();
        startDate = in.readLong();
        endDate = in.readLong();
        title = in.readString();
        description = in.readString();
        address = in.readString();
        videoUrl = in.readString();
        presentationUrl = in.readString();
        favorite = in.readInt();
        background = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(eventId);
        dest.writeLong(dayId);
        dest.writeString(thread);
        dest.writeInt(sort);
        dest.writeLong(startDate);
        dest.writeLong(endDate);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(address);
        dest.writeString(videoUrl);
        dest.writeString(presentationUrl);
        dest.writeInt(favorite);
        dest.writeString(background);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    public static final Creator<ScheduleEvent> CREATOR = new Creator<ScheduleEvent>() {
        @Override
        public ScheduleEvent createFromParcel(Parcel in) {
            return new ScheduleEvent(in);
        }

        @Override
        public ScheduleEvent[] newArray(int size) {
            return new ScheduleEvent[size];
        }
    };

    public long getId() {
        return id;
    }

    public long getEventId() {
        return eventId;
    }

    /**
     * The activity sets this before storing, overwriting whatever event id the JSON carried with
     * the event that was requested.
     */
    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public long getDayId() {
        return dayId;
    }

    public String getThread() {
        return thread;
    }

    public int getSort() {
        return sort;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPresentationUrl() {
        return presentationUrl;
    }

    /**
     * Only 1 is true; for example, after setFavorite(0) or setFavorite(2) this returns false.
     */
    public boolean isFavorite() {
        return favorite == 1;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getBackground() {
        return background;
    }

    public List<Speaker> getListSpeakers() {
        return listSpeakers;
    }
}
