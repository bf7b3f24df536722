/*
 * Maps one sponsor from the server reply onto a row of its own. rowId is generated by the
 * database, so storing the same sponsor for two events gives two rows, each with its event_id set
 * through setEventId. Gson fills the remaining fields from their serialized keys.
 */
package org.brirelia.activities.event.fragment.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A sponsor of an event. Rows are kept per event (event_id) and found by the sponsor's id.
 */
@DatabaseTable(tableName = "event_sponsors")
public class Sponsors {

    @DatabaseField(generatedId = true)
    private long rowId;
    @DatabaseField(columnName = "event_id")
    private long eventId;
    /**
     * The server's sponsor id is a plain column here, not a key, so it can repeat across rows.
     */
    @SerializedName("id") @DatabaseField(columnName = "id")
    private int id;
    @SerializedName("company_name") @DatabaseField(columnName = "company_name")
    private String companyName;
    @SerializedName("category_name") @DatabaseField(columnName = "category_name")
    private String nameCategory;
    @SerializedName("image") @DatabaseField(columnName = "image")
    private String image;
    @SerializedName("link") @DatabaseField(columnName = "link")
    private String link;
    @SerializedName("description") @DatabaseField(columnName = "description")
    private String description;

    public Sponsors() {
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public int getId() {
        return id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getNameCategory() {
        return nameCategory;
    }

    public void setNameCategory(String nameCategory) {
        this.nameCategory = nameCategory;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }
}
