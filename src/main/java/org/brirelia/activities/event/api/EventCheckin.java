/*
 * Plain data holder for a check-in body. Its seven fields map to JSON keys through SerializedName,
 * so for example eventId becomes event_id. The int fields default to 0 and are always written,
 * while a String left null is dropped by default Gson. The Expose marks matter only to a Gson
 * built to exclude unexposed fields. The plain Gson in CheckinJSONRequest writes every field
 * regardless.
 */
package org.brirelia.activities.event.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventCheckin {

    @Expose(serialize = true)
    @SerializedName("appId")
    private int appId;

    @Expose(serialize = true)
    @SerializedName("event_id")
    private int eventId;

    @Expose(serialize = true)
    @SerializedName("venue_id")
    private int venueId;

    @Expose(serialize = true)
    @SerializedName("about")
    private String about;

    @Expose(serialize = true)
    @SerializedName("interest")
    private String interest;

    @Expose(serialize = true)
    @SerializedName("message")
    private String message;

    @Expose(serialize = true)
    @SerializedName("checkin_status")
    private int checkinStatus;

    public void setCheckinStatus(int checkinStatus) {
        this.checkinStatus = checkinStatus;
    }

    public int getCheckinStatus() {
        return checkinStatus;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getMessage() {

        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getInterest() {

        return interest;
    }

    /**
     * Setter for the interest field. RequestBuilder calls it under this name, so renaming it means
     * changing that call too.
     */
    public void setInterst(String interest) {
        this.interest = interest;
    }

    public String getAbout() {

        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public int getVenueId() {
        return venueId;
    }

    public void setVenueId(int venueId) {
        this.venueId = venueId;
    }
}
