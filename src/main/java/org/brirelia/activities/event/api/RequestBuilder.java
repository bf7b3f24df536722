/*
 * Collects check-in values through chained setters, each returning this, and turns them into an
 * EventCheckin on build. Fields never set stay 0 or null and pass straight through to the result.
 */
package org.brirelia.activities.event.api;

public class RequestBuilder {

    private int eventId;
    private int venueId;
    private int appId;
    private int checkinStatus;
    private String message;
    private String interests;
    private String about;
    /**
     * Holds the last object build produced. Each build call replaces it with a new instance.
     */
    private EventCheckin eventCheckin;

    public RequestBuilder setEventId(int eventId) {
        this.eventId = eventId;
        return this;
    }

    public RequestBuilder setVenueId(int venueId) {
        this.venueId = venueId;
        return this;
    }

    public RequestBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public RequestBuilder setAbout(String about) {
        this.about = about;
        return this;
    }

    public RequestBuilder setInterests(String interests) {
        this.interests = interests;
        return this;
    }

    public RequestBuilder setCheckinStatus(int checkinStatus) {
        this.checkinStatus = checkinStatus;
        return this;
    }

    public RequestBuilder setAppId(int appId) {
        this.appId = appId;
        return this;
    }

    public EventCheckin build() {
        eventCheckin = new EventCheckin();

        // A zero eventId skips the setter, but EventCheckin's own default is also 0, so event_id
        // comes out 0 either way.
        if (eventId != 0)
            eventCheckin.setEventId(eventId);

        eventCheckin.setVenueId(venueId);
        eventCheckin.setAbout(about);
        eventCheckin.setMessage(message);
        // interests is copied into EventCheckin's interest field, which is sent under the key
        // interest.
        eventCheckin.setInterst(interests);
        eventCheckin.setAppId(appId);
        eventCheckin.setCheckinStatus(checkinStatus);

        return eventCheckin;
    }

}
