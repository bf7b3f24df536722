/*
 * Serves both as the Gson model for server rides and as the ORMLite row of the local ride history,
 * so one object is parsed, shown and saved. Fields without @SerializedName use their own names as
 * JSON keys. Coordinates, city and passengers are stored as Java-serialized blobs, so changing one
 * passenger means writing the whole ride again. messages has no @DatabaseField: it comes from the
 * server but is not kept in the history.
 */
package org.brirelia.taxi.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A taxi ride as the server sends it (Gson) and as the history keeps it (ORMLite). Status: 0
 * cancelled, 1 open, 2 finished, 3 car on the way.
 */
@DatabaseTable(tableName = "taxi_ride")
public class TaxiRide implements Serializable {

    /**
     * id = true makes the server's id the primary key with no generated value, so dao.update finds
     * the row by it and two rides with the same id share one row.
     */
    @DatabaseField(columnName = "id", id = true) private long id;
    /**
     * PassengersListAdapter compares this value directly, and only 2 unlocks ratings there.
     */
    @DatabaseField private short status;
    @DatabaseField(columnName = "owner_id") @SerializedName("owner_id") private String ownerOnRide;
    @DatabaseField @SerializedName("is_group") private int isGroupRide;
    @DatabaseField @SerializedName("passenger_count") private int passengerCount;
    @DatabaseField private long time;
    @DatabaseField @SerializedName("time_of_ride") private String timeOfRide;
    @DatabaseField @SerializedName("date_of_ride") private String dateOfRide;
    @DatabaseField @SerializedName("address_from") private String addressStringFrom;
    @DatabaseField @SerializedName("address_to") private String addressStringTo;
    /**
     * SERIALIZABLE stores the object as bytes in one column, so City and Coordinates must stay
     * Serializable; changing their class shape can leave stored rows unreadable.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE) private Coordinates coordinates;
    @DatabaseField(dataType = DataType.SERIALIZABLE) private City city;
    @DatabaseField private String cost;
    @DatabaseField(columnName = "car_identifier") @SerializedName("car_identifier") private String carIdentifier;
    @DatabaseField @SerializedName("phone") private String phoneNumber;
    @DatabaseField private String comment;
    @DatabaseField @SerializedName("service_id") private long serviceId;
    @DatabaseField @SerializedName("object_id") private long objectId;
    @DatabaseField @SerializedName("object_type") private int objectType;
    /**
     * Declared as ArrayList rather than List because the serialized column needs a concrete
     * Serializable type. The initializer leaves an empty list when the JSON has no passengers key.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE) private ArrayList<Passenger> passengers = new ArrayList<>();
    @DatabaseField(columnName = "is_save") private int isSave;
    /**
     * Not a database field, so a ride loaded from the history has null messages.
     */
    private List<Message> messages;

    public long getId() { return id; }

    public short getStatus() { return status; }

    public void setStatus(short status) { this.status = status; }

    public String getOwnerOnRide() { return ownerOnRide; }

    public void setOwnerOnRide(String ownerOnRide) { this.ownerOnRide = ownerOnRide; }

    public int getIsGroupRide() { return isGroupRide; }

    public void setIsGroupRide(int isGroupRide) { this.isGroupRide = isGroupRide; }

    public int getPassengerCount() { return passengerCount; }

    public void setPassengerCount(int passengerCount) { this.passengerCount = passengerCount; }

    public long getTime() { return time; }

    public void setTime(long time) { this.time = time; }

    public String getTimeOfRide() { return timeOfRide; }

    public void setTimeOfRide(String timeOfRide) { this.timeOfRide = timeOfRide; }

    public String getDateOfRide() { return dateOfRide; }

    public void setDateOfRide(String dateOfRide) { this.dateOfRide = dateOfRide; }

    public String getAddressStringFrom() { return addressStringFrom; }

    public void setAddressStringFrom(String address) { this.addressStringFrom = address; }

    public String getAddressStringTo() { return addressStringTo; }

    public void setAddressStringTo(String address) { this.addressStringTo = address; }

    public Coordinates getCoordinates() { return coordinates; }

    public void setCoordinates(Coordinates coordinates) { this.coordinates = coordinates; }

    public City getCity() { return city; }

    public void setCity(City city) { this.city = city; }

    public String getCost() { return cost; }

    public void setCost(String cost) { this.cost = cost; }

    public String getCarIdentifier() { return carIdentifier; }

    public String getPhoneNumber() { return phoneNumber; }

    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }

    public String getComment() { return comment; }

    public void setComment(String comment) { this.comment = comment; }

    public void setServiceId(long serviceId) { this.serviceId = serviceId; }

    public long getObjectId() { return objectId; }

    public int getObjectType() { return objectType; }

    /**
     * Sets the id and the type in one call, so a ride never gets one without the other.
     */
    public void setObject(long objectId, int objectType) {
        this.objectId = objectId;
        this.objectType = objectType;
    }

    /**
     * Returns the stored list itself, not a copy: adding or changing a passenger through it
     * changes this ride, and the change is saved with the next dao.update.
     */
    public Collection<Passenger> getPassengers() { return passengers; }

    public List<Message> getMessages() { return messages; }

    public int getIsSave() { return isSave; }

    public void setIsSave(int isSave) { this.isSave = isSave; }

    /**
     * A message of the ride's chat.
     */
    public static class Message implements Serializable {
        private String name;
        private String text;

        @Override
        public String toString() {
            // Gives one chat line, e.g. name driver and text hello give driver: hello; a missing
            // name prints as null.
            return name + ": " + text;
        }
    }
}
