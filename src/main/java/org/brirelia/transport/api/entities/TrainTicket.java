/*
 * A train ticket mapped both to the "train_ticket" table and to the server JSON, under the same
 * names. It is Serializable so it can be passed in fragment arguments under "ticket". Only getters
 * are offered; values come from Gson or ORMLite.
 */
package org.brirelia.transport.api.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A train ticket the user bought, as the server sends it and the DB keeps it. Times are epoch
 * milliseconds.
 */
@DatabaseTable(tableName = "train_ticket")
public class TrainTicket implements Serializable {

    /**
     * Primary key for createOrUpdate, and the id put into the trip-offers URL.
     */
    @DatabaseField(id = true)
    @SerializedName("id")
    private long id;
    /**
     * "train_numer" must match the server key and the existing column exactly; renaming either one
     * breaks the mapping.
     */
    @DatabaseField(columnName = "train_numer")
    @SerializedName("train_numer")
    private String trainNumer;
    @DatabaseField(columnName = "depart_station")
    @SerializedName("depart_station")
    private String departStation;
    @DatabaseField(columnName = "arrive_station")
    @SerializedName("arrive_station")
    private String arriveStation;
    /**
     * Milliseconds, unlike Checkin's seconds; TicketDetailsFragment.describe formats it with no
     * conversion.
     */
    @DatabaseField(columnName = "depart_time")
    @SerializedName("depart_time")
    private long departTime;
    @DatabaseField(columnName = "arrive_time")
    @SerializedName("arrive_time")
    private long arriveTime;
    /**
     * Without columnName, ORMLite uses the field name "wagon" as the column; the same holds for
     * place.
     */
    @DatabaseField
    @SerializedName("wagon")
    private String wagon;
    @DatabaseField
    @SerializedName("place")
    private String place;
    @DatabaseField(columnName = "first_name")
    @SerializedName("first_name")
    private String firstName;
    @DatabaseField(columnName = "last_name")
    @SerializedName("last_name")
    private String lastName;

    public long getId() {
        return id;
    }

    public String getTrainNumer() {
        return trainNumer;
    }

    public String getDepartStation() {
        return departStation;
    }

    public String getArriveStation() {
        return arriveStation;
    }

    public long getDepartTime() {
        return departTime;
    }

    public long getArriveTime() {
        return arriveTime;
    }

    public String getWagon() {
        return wagon;
    }

    public String getPlace() {
        return place;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
