/*
 * Booking record read from the server, Serializable so it can be put into intents or bundles.
 */
package org.brirelia.hotels.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A room the user booked in a hotel, with its dates.
 */
public class HotelBooking implements Serializable {

    private long id;
    @SerializedName("hotel_id")
    private long hotelId;
    @SerializedName("hotel_name")
    private String hotelName;
    @SerializedName("date_from")
    private String dateFrom;
    @SerializedName("date_to")
    private String dateTo;
    private int guests;

    public long getId() {
        return id;
    }

    public long getHotelId() {
        return hotelId;
    }

    public String getHotelName() {
        return hotelName;
    }

    @Override
    public String toString() {
        // Two-line label: the hotel name, then "from — to (guests)", with the dates shown as the
        // server's strings, unparsed.
        return hotelName + "\n" + dateFrom + " — " + dateTo + " (" + guests + ")";
    }
}
