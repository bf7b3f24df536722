/*
 * Wraps a MeetingDAO under the name meeting.proxy, so callers reach meeting storage through one
 * object. Most methods pass their arguments straight to the DAO. The save and update methods log
 * the meeting first, and getMeetingByRequestId reduces the DAO's list result to one meeting or
 * null.
 */
package org.brirelia.activities.meeting;

import java.util.List;

import org.brirelia.model.Proxy;
import org.brirelia.utils.L;

public class MeetingProxy extends Proxy {
    public static final String NAME = "meeting.proxy";
    /**
     * Created once in the constructor and used by every method.
     */
    private MeetingDAO dao;

    public MeetingProxy() {
        super(NAME);
        dao = new MeetingDAO();
    }

    public List<MeetingVO> getAllMeeting(){
        return dao.getAllSafe();
    }

    public void updateMeeting(MeetingVO meeting){
        // meeting is dereferenced for logging, so a null meeting fails here before it reaches the
        // DAO.
        L.d(meeting.toString());
        dao.saveOrUpdateSafe(meeting);
    }

    public void updateMeeting(List<MeetingVO> meetings) {
        L.d(meetings.toString());
        dao.saveOrUpdateDataSafe(meetings);
    }

    /**
     * Makes the same DAO call as updateMeeting(MeetingVO); the two differ only in name.
     */
    public void saveMeeting(MeetingVO meeting){
        L.d(meeting.toString());
        dao.saveOrUpdateSafe(meeting);
    }

    /**
     * responseId is passed on as the DAO's requestId argument.
     */
    public void updateMeetingStatus(int responseId, int status){
        dao.updateMeetingStatus(responseId, status);
    }

    public void updateMeetingOwnerGpsStatus(int responseId, int status){
        dao.updateMeetingOwnerGpsStatus(responseId, status);
    }

    public void updateMeetingInvitedStatus(int responseId, int status){
        dao.updateMeetingInvitedStatus(responseId, status);
    }

    public List<MeetingVO> getOwnerMeetingList(long startDate, long endDate, boolean isEventMeeting, long eventId) {
        return dao.getOwnerMeetingList(startDate, endDate, isEventMeeting, eventId);
    }

    public List<MeetingVO> getMeetingList(long startDate, long endDate, boolean isEventMeeting, long eventId) {
        return dao.getMeetingList(startDate, endDate, isEventMeeting, eventId);
    }

    public List<MeetingVO> getPastMeetingList(long startDate, long endDate, boolean isEventMeeting, long eventid) {
        return dao.getPastMeetingList(startDate, endDate, isEventMeeting, eventid);
    }

    public List<MeetingVO> getHoldingMeetingList(long startDate, long endDate, boolean isEventMeeting) {
        return dao.getHoldingList(startDate, endDate, isEventMeeting);
    }

    public void deleteMeetingByRequestId(long requestId) {
        dao.deleteMeetingByRequesId(requestId);
    }

    public MeetingVO getMeetingByRequestId(long requestId){
        // When several rows match, only the first is returned. An empty list gives null, so
        // callers must check the result.
        List<MeetingVO> meeting = dao.getDataSafe(requestId);
        return !meeting.isEmpty() ? meeting.get(0) : null;
    }
}
