package org.brirelia;

import com.google.gson.annotations.SerializedName;

import org.brirelia.activities.profile.fragment.api.IActivity;

/**
 * A train check-in in a user's profile activities, as the profile request sends it (times in
 * epoch seconds). The getters give the times in milliseconds, as the profile list shows them.
 */
public class Checkin implements IActivity {

    @SerializedName("id")
    private long id;
    @SerializedName("full_number")
    private String trainNumber;
    @SerializedName("train_from")
    private String trainFrom;
    @SerializedName("train_to")
    private String trainTo;
    @SerializedName("depart_station")
    private String departStation;
    @SerializedName("arrive_station")
    private String arriveStation;
    @SerializedName("depart_time")
    private long departTime;
    @SerializedName("arrive_time")
    private long arriveTime;

    /**
     * The same check-in as the transport entity the train details screen takes.
     */
    public static org.brirelia.transport.api.entities.Checkin getCheckinTransport(Checkin checkin) {
        return new org.brirelia.transport.api.entities.Checkin(checkin.id, checkin.trainNumber, checkin.trainFrom,
                checkin.trainTo, checkin.departStation, checkin.arriveStation, checkin.departTime, checkin.arriveTime);
    }

    @Override
    public long getActivityId() {
        return id;
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.CHECKIN;
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public String getTrainFrom() {
        return trainFrom;
    }

    public String getTrainTo() {
        return trainTo;
    }

    public String getDepartStation() {
        return departStation;
    }

    public String getArriveStation() {
        return arriveStation;
    }

    public long getDepartTime() {
        return departTime * 1000L;
    }

    public long getArriveTime() {
        return arriveTime * 1000L;
    }
}
