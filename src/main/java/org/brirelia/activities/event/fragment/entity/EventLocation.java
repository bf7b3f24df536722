/*
 * Maps one event location from the server reply and stores it as a row keyed by the server id.
 * eventId has no serialized name, so it is filled through setEventId.
 */
package org.brirelia.activities.event.fragment.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One place (hall, floor...) of an event, kept per event by event_id and address.
 */
@DatabaseTable(tableName = "event_locations")
public class EventLocation {

    /**
     * The server id is the primary key, so the table holds one row per location id, even if two
     * events share that id.
     */
    @SerializedName("id") @DatabaseField(id = true, columnName = "id")
    private long id;
    @DatabaseField(columnName = "event_id")
    private long eventId;
    @SerializedName("address") @DatabaseField(columnName = "address")
    private String address;
    @SerializedName("image") @DatabaseField(columnName = "image")
    private String image;

    public EventLocation() {
    }

    public long getId() {
        return id;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getAddress() {
        return address;
    }

    public String getImage() {
        return image;
    }
}
