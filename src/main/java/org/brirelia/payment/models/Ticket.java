package org.brirelia.payment.models;

import com.google.gson.annotations.SerializedName;

/**
 * A ticket type on sale for an event ("tickets" of the ticket-sale answer); boughtTickets is the
 * number the user has picked.
 */
public class Ticket {

    @SerializedName("type")
    private String type;

    @SerializedName("price")
    private int price;

    @SerializedName("count")
    private int count;

    @SerializedName("sold")
    private int sold;

    private transient int boughtTickets;

    public String getType() {
        return type;
    }

    public int getPrice() {
        return price;
    }

    public int getCount() {
        return count;
    }

    public int getSold() {
        return sold;
    }

    public int getBoughtTickets() {
        return boughtTickets;
    }

    public void setBoughtTickets(int boughtTickets) {
        this.boughtTickets = boughtTickets;
    }
}
