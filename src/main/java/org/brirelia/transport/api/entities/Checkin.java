package org.brirelia.transport.api.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.brirelia.utils.IComparable;

/**
 * A user's check-in on a train, as stored in the DB and passed to the train details screen.
 * Times are epoch seconds.
 */
@DatabaseTable(tableName = "checkin")
public class Checkin implements Serializable, IComparable {

    @DatabaseField(id = true)
    @SerializedName("id")
    private long id;
    @DatabaseField(columnName = "full_number")
    @SerializedName("full_number")
    private String fullNumber;
    @DatabaseField(columnName = "train_from")
    @SerializedName("train_from")
    private String trainFrom;
    @DatabaseField(columnName = "train_to")
    @SerializedName("train_to")
    private String trainTo;
    @DatabaseField(columnName = "depart_station")
    @SerializedName("depart_station")
    private String departStation;
    @DatabaseField(columnName = "arrive_station")
    @SerializedName("arrive_station")
    private String arriveStation;
    @DatabaseField(columnName = "depart_time")
    @SerializedName("depart_time")
    private long departTime;
    @DatabaseField(columnName = "arrive_time")
    @SerializedName("arrive_time")
    private long arriveTime;

    public Checkin() {
    }

    public Checkin(long id, String fullNumber, String trainFrom, String trainTo, String departStation,
                   String arriveStation, long departTime, long arriveTime) {
        this.id = id;
        this.fullNumber = fullNumber;
        this.trainFrom = trainFrom;
        this.trainTo = trainTo;
        this.departStation = departStation;
        this.arriveStation = arriveStation;
        this.departTime = departTime;
        this.arriveTime = arriveTime;
    }

    @Override
    public long getSortValue() {
        return departTime;
    }

    public String getFullNumber() {
        return fullNumber;
    }

    public long getDepartTime() {
        return departTime;
    }

    public long getArriveTime() {
        return arriveTime;
    }
}
