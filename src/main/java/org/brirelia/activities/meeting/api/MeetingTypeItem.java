package org.brirelia.activities.meeting.api;

/**
 * One entry of the meeting type and place spinners: its icon, its label and, for places, the
 * MeetingVO place type it stands for.
 */
public class MeetingTypeItem {
    private final int iconRes;
    private final String label;
    private int meetingType;

    public MeetingTypeItem(int iconRes, String label) {
        this.iconRes = iconRes;
        this.label = label;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }

    public int getMeetingType() {
        return meetingType;
    }

    public void setMeetingType(int meetingType) {
        this.meetingType = meetingType;
    }
}
