/*
 * Holds one day's start and end, in epoch seconds, as a row that ORMLite stores, Gson fills from
 * the server and a Parcel carries between screens. Only id, start and end cross a Parcel.
 * writeToParcel and the Parcel constructor must keep the same order, id then start then end. The
 * owning Table lives only in the database link and is null after unparceling.
 */
package org.brirelia.activities.event.fragment.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One day of an event's meeting table: the hours (epoch seconds) in which meetings can be set.
 */
@DatabaseTable(tableName = "table_event_table_days")
public class TableDay implements Parcelable {

    /**
     * Generated by the database when the row is created, and 0 until then.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @Expose(serialize = true)
    @SerializedName("start")
    @DatabaseField(columnName = "start")
    private long start;

    @Expose(serialize = true)
    @SerializedName("end")
    @DatabaseField(columnName = "end")
    private long end;

    /** The column Table's "days" collection is found by. */
    @DatabaseField(foreign = true)
    private transient Table tables;

    /**
     * ORMLite builds rows through this no-argument constructor and then fills the columns.
     */
    TableDay() {
    }

    /**
     * Reads the three longs in the order writeToParcel wrote them. Changing the order on one side
     * only would swap id, start and end.
     */
    protected TableDay(Parcel in) {
        id = in.readLong();
        start = in.readLong();
        end = in.readLong();
    }

    public static final Creator<TableDay> CREATOR = new Creator<TableDay>() {
        @Override
        public TableDay createFromParcel(Parcel in) {
            return new TableDay(in);
        }

        @Override
        public TableDay[] newArray(int size) {
            return new TableDay[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(start);
        dest.writeLong(end);
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * ORMLite stores only the Table's id in this row. Set it before the row is created, or the day
     * is stored with no owning table.
     */
    public void setTables(Table tables) {
        this.tables = tables;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
