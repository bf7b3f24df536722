package org.brirelia.activities.meeting.interfaces;

/**
 * Implemented by the host of the meeting lists to open the meeting at a position.
 */
public interface OnSelectedListener {
    void onMeetingSelected(int position);
}
