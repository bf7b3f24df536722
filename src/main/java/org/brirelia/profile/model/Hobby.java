package org.brirelia.profile.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A hobby tag a profile can carry; the tag lists come from the server and are kept in the DB.
 */
@DatabaseTable(tableName = "hobby")
public class Hobby {

    @DatabaseField(id = true)
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
