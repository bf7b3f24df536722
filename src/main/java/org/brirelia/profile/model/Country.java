package org.brirelia.profile.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A countries tag a profile can carry; the tag lists come from the server and are kept in the DB.
 */
@DatabaseTable(tableName = "countries")
public class Country {

    @DatabaseField(id = true)
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
