/*
 * Reads and writes rows of the meeting table in wmf.db as MeetingVO objects, keyed by request_id.
 * The overrides give the inherited data-access methods the table, database, key column, search
 * condition and a blank MeetingVO to fill. Each public method loads a SQL statement from a string
 * resource with getSqlQuery and runs it through getDataBySqlQuerySafe. The arguments are converted
 * to strings in order, so each array must match the placeholder order of that resource's
 * statement.
 */
package org.brirelia.activities.meeting;

import java.util.List;

import org.withmyfrieds.db.AbstractEntityDAO;
import org.brirelia.R;

public class MeetingDAO extends AbstractEntityDAO<MeetingVO, Long>{
    @Override
    protected String getSearchCondition() {
        // Pairs with getSearchConditionArguments, whose single value fills this one placeholder.
        return "request_id = ?";
    }

    @Override
    protected String[] getSearchConditionArguments(Long theId) {
        // theId must not be null because toString is called on it; a Long of 42 becomes the
        // argument "42".
        return new String[]{theId.toString()};
    }

    @Override
    protected String getTableName() {
        return "meeting";
    }

    @Override
    protected String getDatabaseName() {
        return "wmf.db";
    }

    @Override
    protected MeetingVO newInstance() {
        return new MeetingVO();
    }

    @Override
    protected String[] getKeyColumns() {
        // Only request_id forms the key, matching the search condition above.
        return new String[]{"request_id"};
    }

    /**
     * The status is bound before the request id, so requestId 7 with status 2 gives the arguments
     * {"2", "7"} for the update_meeting_status statement.
     */
    public void updateMeetingStatus(int requestId, int meetingStatus) {
        String query = getSqlQuery(R.string.update_meeting_status);
        getDataBySqlQuerySafe(query, new String[]{String.valueOf(meetingStatus), String.valueOf(requestId)});
    }

    /**
     * Same argument order as updateMeetingStatus: the status first, then the request id.
     */
    public void updateMeetingOwnerGpsStatus(int requestId, int meetingStatus) {
        String query = getSqlQuery(R.string.update_meeting_owner_gps_status);
        getDataBySqlQuerySafe(query, new String[]{String.valueOf(meetingStatus), String.valueOf(requestId)});
    }

    public void updateMeetingInvitedStatus(int requestId, int meetingStatus) {
        String query = getSqlQuery(R.string.update_meeting_invited_status);
        getDataBySqlQuerySafe(query, new String[]{String.valueOf(meetingStatus), String.valueOf(requestId)});
    }

    /**
     * Chooses between two stored queries. With isEventMeeting, eventId is bound as a third
     * argument after the date range; otherwise eventId is ignored and only startDate and endDate
     * are bound.
     */
    public List<MeetingVO> getMeetingList(long startDate, long endDate, boolean isEventMeeting, long eventId) {
        List<MeetingVO> result;
        if (isEventMeeting) {
            String query = getSqlQuery(R.string.select_other_user_meeting_by_date_from_event);
            result = getDataBySqlQuerySafe(query, new String[]{String.valueOf(startDate), String.valueOf(endDate), String.valueOf(eventId)});
        } else {
            String query = getSqlQuery(R.string.select_other_user_meeting_by_date);
            result = getDataBySqlQuerySafe(query, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
        }
        return result;
    }

    /**
     * Same branching as getMeetingList, but on the past-meeting statements.
     */
    public List<MeetingVO> getPastMeetingList(long startDate, long endDate, boolean isEventMeeting, long eventId) {
        List<MeetingVO> result;
        if (isEventMeeting) {
            String query = getSqlQuery(R.string.select_past_meeting_by_date_from_event);
            result = getDataBySqlQuerySafe(query, new String[]{String.valueOf(startDate), String.valueOf(endDate), String.valueOf(eventId)});
        } else {
            String query = getSqlQuery(R.string.select_past_meeting_by_date);
            result = getDataBySqlQuerySafe(query, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
        }
        return result;
    }

    /**
     * Binds only startDate and endDate to the holding-meeting statement and returns its rows.
     */
    public List<MeetingVO> getHoldingList(long startDate, long endDate, boolean isEventMeeting) {
        String query = getSqlQuery(R.string.select_holding_meeting_by_date);
        List<MeetingVO> result = getDataBySqlQuerySafe(query, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
        return result;
    }

    /**
     * Mirrors getMeetingList on the owner statements, adding eventId only when isEventMeeting is
     * true.
     */
    public List<MeetingVO> getOwnerMeetingList(long startDate, long endDate, boolean isEventMeeting, long eventId) {
        List<MeetingVO> result;
        if (isEventMeeting) {
            String query = getSqlQuery(R.string.select_onwer_meeting_by_date_from_event);
            result = getDataBySqlQuerySafe(query, new String[]{String.valueOf(startDate), String.valueOf(endDate), String.valueOf(eventId)});
        } else {
            String query = getSqlQuery(R.string.select_onwer_meeting_by_date);
            result = getDataBySqlQuerySafe(query, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
        }
        return result;
    }

    /**
     * The id string is passed unchanged as the statement's only argument.
     */
    public List<MeetingVO> getMeetingById(String  id){
        String query = getSqlQuery(R.string.select_meeting_by_id);
        return getDataBySqlQuerySafe(query, new String[]{id});
    }

    /**
     * Hands requestId to the inherited keyed delete as the key value.
     */
    public void deleteMeetingByRequesId(long requestId) {
        deleteDataSafe(requestId);
    }
}
