package org.brirelia.activities.meeting.db;

/**
 * The stored side of an invite, paired with the MeetingVO that is sent. Nothing is kept in it yet.
 */
public class Meeting {
}
