/*
 * Carries one event in three forms. Gson fills it from the server reply; ORMLite stores it as a
 * row, with the map and the table plan as foreign rows and the check-in people as an eager child
 * collection; Parcelable lets it pass between Android components. The Parcel constructor and
 * writeToParcel walk the fields in one fixed order, so a field added to one must be added to the
 * other at the same place. Both static comparators and getSortValue rank events by start date.
 * getActivityId gives IActivity users eventId, not the table key.
 */
package org.brirelia.activities.event.fragment.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.brirelia.activities.event.EventDbContract;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.profile.fragment.api.IActivity;
import org.brirelia.utils.IComparable;

/**
 * An event as the server sends it (Gson, keys from EventDbContract) and as it is kept in
 * table_events (ORMLite). Times are epoch seconds.
 */
@DatabaseTable(tableName = EventDbContract.TABLE_EVENTS)
public class Event implements Parcelable, IComparable, IActivity {

    /**
     * A boxed primary key, so it can be null until the server or the database supplies one;
     * eventId is a separate column.
     */
    @DatabaseField(id = true, columnName = "id") @SerializedName("id") private Long id;
    @DatabaseField(columnName = EventDbContract.EVENT_ID) @SerializedName(EventDbContract.EVENT_ID) private long eventId;
    @DatabaseField(columnName = EventDbContract.NAME) @SerializedName(EventDbContract.NAME) private String name;
    @DatabaseField(columnName = EventDbContract.DESCRIPTION) @SerializedName(EventDbContract.DESCRIPTION) private String description;
    @DatabaseField(columnName = EventDbContract.DESCRIPTION_SHORT) @SerializedName(EventDbContract.DESCRIPTION_SHORT) private String shortDescription;
    @DatabaseField(columnName = EventDbContract.EVENTPAGE) @SerializedName(EventDbContract.EVENTPAGE) private String pageUrl;
    @DatabaseField(columnName = EventDbContract.POSTER_BIG) @SerializedName(EventDbContract.POSTER_BIG) private String logoBigUrl;
    @DatabaseField(columnName = EventDbContract.POSTER_SMALL) @SerializedName(EventDbContract.POSTER_SMALL) private String logoSmallUrl;
    /** The picture of the event's twitter wall message. */
    @DatabaseField(columnName = "twitter_wall_url") @SerializedName("twitter_wall_url") private String twitterWallUrl;
    @DatabaseField(columnName = EventDbContract.ADDRESS) @SerializedName(EventDbContract.ADDRESS) private String address;
    @DatabaseField(columnName = EventDbContract.WHERE) @SerializedName(EventDbContract.WHERE) private String where;
    @DatabaseField(columnName = EventDbContract.CATEGORY) @SerializedName(EventDbContract.CATEGORY) private String category;
    @DatabaseField(columnName = EventDbContract.CITY) @SerializedName(EventDbContract.CITY) private String city;
    @DatabaseField(columnName = EventDbContract.CITY_ID) @SerializedName(EventDbContract.CITY_ID) private long cityId;
    @DatabaseField(columnName = EventDbContract.CURRENCY) @SerializedName(EventDbContract.CURRENCY) private String currency;
    /** md5 hex of "2event_<id>_<code>"; EventsAdapter compares the typed code with it. */
    @DatabaseField(columnName = EventDbContract.PASSWORD) @SerializedName(EventDbContract.PASSWORD) private String password;
    /**
     * Start and end are plain longs, so a value missing from the reply reads as 0.
     */
    @DatabaseField(columnName = EventDbContract.WHEN) @SerializedName(EventDbContract.WHEN) private long startDate;
    @DatabaseField(columnName = EventDbContract.WHEN_END) @SerializedName(EventDbContract.WHEN_END) private long endDate;
    /**
     * Counts default to 0 when the reply leaves them out.
     */
    @DatabaseField(columnName = EventDbContract.TOTAL_PEOPLE) @SerializedName(EventDbContract.TOTAL_PEOPLE) private int totalPeople;
    @DatabaseField(columnName = EventDbContract.FRIENDS_COUNT) @SerializedName(EventDbContract.FRIENDS_COUNT) private int friendsCount;
    @DatabaseField(columnName = EventDbContract.FROM_CITY_COUNT) @SerializedName(EventDbContract.FROM_CITY_COUNT) private int fromCityCount;
    @DatabaseField(columnName = EventDbContract.COUNT_SPEAKERS) @SerializedName(EventDbContract.COUNT_SPEAKERS) private int countSpeakers;
    /** 1 = will come, 2 = will not come, 0 = not answered. */
    @DatabaseField(columnName = EventDbContract.CHECKIN_STATUS) @SerializedName(EventDbContract.CHECKIN_STATUS) private int checkinStatus;
    @DatabaseField(columnName = EventDbContract.HALL_ID) @SerializedName(EventDbContract.HALL_ID) private long hallId;
    @DatabaseField(columnName = EventDbContract.COMPANY_ID) @SerializedName(EventDbContract.COMPANY_ID) private long companyId;
    /**
     * Flags default to false when missing from the reply; in the parcel all eight travel together
     * as one array.
     */
    @DatabaseField(columnName = EventDbContract.IS_MY) @SerializedName(EventDbContract.IS_MY) private boolean my;
    @DatabaseField(columnName = EventDbContract.IS_RECOMMEND) @SerializedName(EventDbContract.IS_RECOMMEND) private boolean recommended;
    @DatabaseField(columnName = EventDbContract.IS_FRIEND) @SerializedName(EventDbContract.IS_FRIEND) private boolean friend;
    @DatabaseField(columnName = EventDbContract.IS_OWNER) @SerializedName(EventDbContract.IS_OWNER) private boolean owner;
    @DatabaseField(columnName = EventDbContract.IS_TICKET) @SerializedName(EventDbContract.IS_TICKET) private boolean ticket;
    @DatabaseField(columnName = EventDbContract.IS_SLIDER) @SerializedName(EventDbContract.IS_SLIDER) private boolean slider;
    @DatabaseField(columnName = EventDbContract.SHOW_VISITORS) @SerializedName(EventDbContract.SHOW_VISITORS) private boolean showVisitors;
    @DatabaseField(columnName = EventDbContract.ENABLE_PASSWORD) @SerializedName(EventDbContract.ENABLE_PASSWORD) private boolean enablePassword;
    /** Ids of the event's schedule sessions. */
    @DatabaseField(columnName = EventDbContract.SCHEDULE, dataType = DataType.SERIALIZABLE) @SerializedName(EventDbContract.SCHEDULE) private int[] schedule;
    /**
     * With foreignAutoRefresh, ORMLite loads the whole map row whenever an event is read, while
     * this row's column keeps only the map's id.
     */
    @DatabaseField(columnName = EventDbContract.MAP, foreign = true, foreignAutoRefresh = true) @SerializedName(EventDbContract.MAP) private Map map;
    /**
     * Like the map: this row stores only the table's id, and the rest is loaded along with the
     * event.
     */
    @DatabaseField(columnName = EventDbContract.TABLES, foreign = true, foreignAutoRefresh = true) @SerializedName(EventDbContract.TABLES) private Table tables;
    /** Only in the full event reply; SaveEventRunnable stores them in checkin_people (column event). */
    @ForeignCollectionField(eager = true) @SerializedName(EventDbContract.CHECKIN_PEOPLE) private Collection<CheckInPeopleResponse> checkInPeopleList;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public Event() {
    }

    protected Event(Parcel in) {
        // readValue restores a null id as null, which readLong could not do.
        id = (Long) in.readValue(Long.class.getClassLoader());
        // From here on, each read matches the write of the same field in writeToParcel, one for
        // one.
        eventId = in.readLong();
        name = in.readString();
        description = in.readString();
        shortDescription = in.readString();
        pageUrl = in.readString();
        logoBigUrl = in.readString();
        logoSmallUrl = in.readString();
        twitterWallUrl = in.readString();
        address = in.readString();
        where = in.readString();
        category = in.readString();
        city = in.readString();
        cityId = in.readLong();
        currency = in.readString();
        password = in.readString();
        startDate = in.readLong();
        endDate = in.readLong();
        totalPeople = in.readInt();
        friendsCount = in.readInt();
        fromCityCount = in.readInt();
        countSpeakers = in.readInt();
        checkinStatus = in.readInt();
        hallId = in.readLong();
        companyId = in.readLong();
        // readBooleanArray fails unless the array has the length that was written, so the size
        // must equal the eight flags written in writeToParcel, and the order must match.
        boolean[] flags = new boolean[8];
        in.readBooleanArray(flags);
        my = flags[0];
        recommended = flags[1];
        friend = flags[2];
        owner = flags[3];
        ticket = flags[4];
        slider = flags[5];
        showVisitors = flags[6];
        enablePassword = flags[7];
        // createIntArray returns null when writeIntArray was given null, so a missing schedule
        // comes back as null.
        schedule = in.createIntArray();
        // Null is possible here, because writeParcelable writes a marker for a null object and
        // readParcelable returns null for it.
        map = in.readParcelable(Map.class.getClassLoader());
        tables = in.readParcelable(Table.class.getClassLoader());
        // A list written as null comes back as null; otherwise the people come back as an
        // ArrayList rather than the ORMLite collection.
        checkInPeopleList = in.createTypedArrayList(CheckInPeopleResponse.CREATOR);
    }

    // Order must match the Parcel constructor above
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeLong(eventId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(shortDescription);
        dest.writeString(pageUrl);
        dest.writeString(logoBigUrl);
        dest.writeString(logoSmallUrl);
        dest.writeString(twitterWallUrl);
        dest.writeString(address);
        dest.writeString(where);
        dest.writeString(category);
        dest.writeString(city);
        dest.writeLong(cityId);
        dest.writeString(currency);
        dest.writeString(password);
        dest.writeLong(startDate);
        dest.writeLong(endDate);
        dest.writeInt(totalPeople);
        dest.writeInt(friendsCount);
        dest.writeInt(fromCityCount);
        dest.writeInt(countSpeakers);
        dest.writeInt(checkinStatus);
        dest.writeLong(hallId);
        dest.writeLong(companyId);
        // The eight flags go out as one boolean array, in the same order the constructor unpacks
        // them.
        dest.writeBooleanArray(new boolean[]{my, recommended, friend, owner, ticket, slider, showVisitors, enablePassword});
        dest.writeIntArray(schedule);
        dest.writeParcelable(map, flags);
        // Table's parcel needs a days collection; a table without one stays out.
        dest.writeParcelable(tables != null && tables.getDays() != null ? tables : null, flags);
        // writeTypedList takes a List, but the stored field is only a Collection, so a copy is
        // written; a null field stays null.
        dest.writeTypedList(checkInPeopleList == null ? null : new ArrayList<>(checkInPeopleList));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel finds this static field by name to rebuild events.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            // Parcel uses this to size arrays of events; the entries start as null.
            return new Event[size];
        }
    };

    /** Latest start first. */
    public static Comparator<Event> getComparatorDesc() {
        return new Comparator<Event>() {
            @Override
            public int compare(Event lhs, Event rhs) {
                // Long.compare avoids the overflow that subtracting two long second counts could
                // cause. An event starting at 200 sorts before one starting at 100, and equal
                // starts compare as 0.
                return Long.compare(rhs.startDate, lhs.startDate);
            }
        };
    }

    /** Earliest start first. */
    public static Comparator<Event> getComparatorAsc() {
        return new Comparator<Event>() {
            @Override
            public int compare(Event lhs, Event rhs) {
                // The same comparison reversed: an event starting at 100 comes before one starting
                // at 200.
                return Long.compare(lhs.startDate, rhs.startDate);
            }
        };
    }

    @Override
    public long getSortValue() {
        // Ranks by start date, the same key both comparators use.
        return startDate;
    }

    @Override
    public long getActivityId() {
        // The server's event id, not the table key id.
        return eventId;
    }

    @Override
    public ActivityType getActivityType() {
        // Fixed at EVENT for every instance.
        return ActivityType.EVENT;
    }

    public Long getId() {
        return id;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getLogoBigUrl() {
        return logoBigUrl;
    }

    public void setLogoBigUrl(String logoBigUrl) {
        this.logoBigUrl = logoBigUrl;
    }

    public String getLogoSmallUrl() {
        return logoSmallUrl;
    }

    public String getTwitterWallUrl() {
        return twitterWallUrl;
    }

    public String getAddress() {
        return address;
    }

    public String getWhere() {
        return where;
    }

    public String getCategory() {
        return category;
    }

    public String getCity() {
        return city;
    }

    public long getCityId() {
        return cityId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPassword() {
        return password;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    /** The time the event's programme ends, the end of the calendar entry: the event's end. */
    public long getActionTime() {
        return endDate;
    }

    public int getTotalPeople() {
        return totalPeople;
    }

    public void setTotalPeople(int totalPeople) {
        this.totalPeople = totalPeople;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public int getFromCityCount() {
        return fromCityCount;
    }

    public int getCount_speakers() {
        return countSpeakers;
    }

    public int getCheckinStatus() {
        return checkinStatus;
    }

    public void setCheckinStatus(int checkinStatus) {
        this.checkinStatus = checkinStatus;
    }

    public long getHallId() {
        return hallId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public boolean isMy() {
        return my;
    }

    public void setMy(boolean my) {
        this.my = my;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public boolean isFriend() {
        return friend;
    }

    public boolean getIsOwner() {
        return owner;
    }

    public boolean isTicket() {
        return ticket;
    }

    public boolean is_slider() {
        return slider;
    }

    public boolean isShowVisitors() {
        return showVisitors;
    }

    public boolean isEnablePassword() {
        return enablePassword;
    }

    public int[] getSchedule() {
        return schedule;
    }

    public void setSchedule(int[] schedule) {
        this.schedule = schedule;
    }

    public Map getMap() {
        return map;
    }

    public void setMap(Map map) {
        this.map = map;
    }

    public Table getTables() {
        return tables;
    }

    public void setTables(Table tables) {
        this.tables = tables;
    }

    public List<CheckInPeopleResponse> getCheckInPeopleList() {
        // Returns a new ArrayList on each call, so changes to the returned list do not reach the
        // stored collection. Returns null when the field was never filled.
        return checkInPeopleList == null ? null : new ArrayList<>(checkInPeopleList);
    }
}
