/*
 * Persists an event's timetable with ORMLite, fills it from JSON through Gson's annotated fields,
 * and passes it between Android components as a Parcelable. A table owns a collection of TableDay
 * rows and an int replacement value, and points back to its Event.
 */
package org.brirelia.activities.event.fragment.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@DatabaseTable(tableName = Table.DBContract.TABLE_NAME)
public class Table implements Parcelable {

    public static final String TABLE_KEY = "table_key";

    /**
     * Assigned by the database on insert.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * Loaded eagerly, so the days are read whenever the table is queried.
     */
    @Expose(serialize = true)
    @SerializedName("days")
    @ForeignCollectionField(eager = true)
    private Collection <TableDay> days;

    @Expose(serialize = true)
    @SerializedName("replacement")
    @DatabaseField(columnName = DBContract.REPLACEMENT)
    private int replacement;

    /**
     * Foreign key to the owning event; foreignAutoRefresh fetches the full event along with the
     * table. It is not written to the parcel, so a table rebuilt from a parcel has a null event.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Event event;

    /**
     * No-argument constructor that ORMLite uses to create instances when reading rows.
     */
    Table() {
    }

    public class DBContract {
        public static final String TABLE_NAME = "table_event_tables";
        public static final String DAYS = "days";
        public static final String REPLACEMENT = "replacement";
    }

    /**
     * Fields are read in the order writeToParcel writes them: days, id, replacement; changing one
     * side without the other corrupts the values. Days are rebuilt through TableDay.CREATOR into a
     * new list.
     */
    protected Table(Parcel in) {
        List<TableDay> tableDayList = new ArrayList<>();
        in.readTypedList(tableDayList, TableDay.CREATOR);
        this.days = tableDayList;
        this.id = in.readLong();
        this.replacement = in.readInt();
    }

    public static final Creator<Table> CREATOR = new Creator<Table>() {
        @Override
        public Table createFromParcel(Parcel in) {
            return new Table(in);
        }

        @Override
        public Table[] newArray(int size) {
            return new Table[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Copies the collection into an ArrayList because writeTypedList takes a List.
        dest.writeTypedList(new ArrayList<>(days));
        dest.writeLong(this.id);
        dest.writeInt(this.replacement);
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Collection<TableDay> getDays() {
        return days;
    }

    public void setDays(Collection<TableDay> days) {
        this.days = days;
    }

    public int getReplacement() {
        return replacement;
    }

    public void setReplacement(int replacement) {
        this.replacement = replacement;
    }
}
