/*
 * Holds an event's map point for Gson, ORMLite and Parcel. The row key is set through setId rather
 * than read from the reply, and the back reference to the event is set through setEvent. The
 * parcel carries only the id and the coordinates, so a map rebuilt from a parcel has no event.
 */
package org.brirelia.activities.event.fragment.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;


/**
 * Where an event takes place on the map. SaveEventRunnable stores it under the event's id.
 */
@DatabaseTable(tableName = "table_event_map")
public class Map implements Parcelable {

    @DatabaseField(id = true)
    private long id;

    @SerializedName("lat")
    @DatabaseField(columnName = "lat")
    private double mapLat;

    @SerializedName("lng")
    @DatabaseField(columnName = "lng")
    private double mapLng;

    /**
     * transient keeps Gson from reading or writing the event, while ORMLite still stores the
     * event's id in this row.
     */
    @DatabaseField(foreign = true)
    private transient Event event;

    Map() {
    }

    protected Map(Parcel in) {
        id = in.readLong();
        mapLat = in.readDouble();
        mapLng = in.readDouble();
    }

    public static final Creator<Map> CREATOR = new Creator<Map>() {
        @Override
        public Map createFromParcel(Parcel in) {
            return new Map(in);
        }

        @Override
        public Map[] newArray(int size) {
            return new Map[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeDouble(mapLat);
        dest.writeDouble(mapLng);
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public double getMapLat() {
        return mapLat;
    }

    public double getMapLng() {
        return mapLng;
    }
}
