/*
 * One event category. Gson reads it from the server JSON, and ORMLite stores it in
 * event_categories under the server's id.
 */
package org.brirelia.activities.event.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An event category from the server. "checked" is the user's filter choice, kept only on the
 * device.
 */
@DatabaseTable(tableName = "event_categories")
public class Category implements Serializable {

    @Expose(serialize = true)
    @SerializedName("id")
    @DatabaseField(id = true, columnName = "id")
    private int id;

    @Expose(serialize = true)
    @SerializedName("name")
    @DatabaseField(columnName = "name")
    private String name;

    /**
     * Only a database column backs this flag; it has no Expose or serialized name. setChecked
     * changes only the in-memory copy until the row is written.
     */
    @DatabaseField(columnName = "checked")
    private boolean checked;

    public Category() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
