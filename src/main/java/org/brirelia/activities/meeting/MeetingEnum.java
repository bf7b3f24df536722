package org.brirelia.activities.meeting;

/**
 * State of a meeting or of a time-plan slot. The key is the number the server sends and the meeting
 * table stores: a meeting answer is 1 (accepted, DONE) or 0 (rejected, INGNORE), a sent invite waits
 * as 2; FREE, BUSY and BUSY_ME only describe slots of a schedule.
 */
public enum MeetingEnum {
    INGNORE(0), DONE(1), IN_PROGRESS(2), FREE(3), BUSY(4), BUSY_ME(5);

    private final int key;

    MeetingEnum(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    /**
     * My side of a meeting. An unknown key counts as waiting.
     */
    public static MeetingEnum getMyType(int key) {
        for (MeetingEnum type : values()) {
            if (type.key == key) {
                return type;
            }
        }
        return IN_PROGRESS;
    }

    /**
     * The other user's side. 0 is what the table keeps when there is no user status, so it reads as
     * FREE here, as does any unknown key.
     */
    public static MeetingEnum getUserType(int key) {
        for (MeetingEnum type : values()) {
            if (key != 0 && type.key == key) {
                return type;
            }
        }
        return FREE;
    }
}
