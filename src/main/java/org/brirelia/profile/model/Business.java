package org.brirelia.profile.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A business tag a profile can carry; the tag lists come from the server and are kept in the DB.
 */
@DatabaseTable(tableName = "business")
public class Business {

    @DatabaseField(id = true)
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
