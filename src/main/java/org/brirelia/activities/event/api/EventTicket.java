package org.brirelia.activities.event.api;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A ticket the user has bought for an event, as the server lists it and as it is kept in the DB.
 */
@DatabaseTable(tableName = "table_event_tickets")
public class EventTicket implements Serializable {

    @DatabaseField(generatedId = true)
    private transient long dbId;

    @DatabaseField(columnName = "id") @SerializedName("id")
    private long id;

    @DatabaseField(columnName = "event_id") @SerializedName("event_id")
    private long eventId;

    @DatabaseField(columnName = "type") @SerializedName("type")
    private String type;

    @DatabaseField(columnName = "price") @SerializedName("price")
    private String price;

    @DatabaseField(columnName = "code") @SerializedName("code")
    private String code;

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getCode() {
        return code;
    }
}
