/*
 * The setters must run before run, which builds the JSON body, posts it with MeetingApi.post on
 * the calling thread, turns each returned node into a MeetingVO through toMeeting and then hands
 * the whole list to onResult. Any exception drops the list built so far and goes to onError only.
 * toMeeting is shared with SendInviteTask, which reads its reply as the user's own meeting.
 */
package org.brirelia.activities.meeting.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.activities.meeting.MeetingEnum;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.model.Task;
import org.brirelia.web.params.RequestKeys;
import org.brirelia.web.params.RestUrls;

/**
 * Loads a schedule from the server: the signed-in user's own meetings, or, with setUserId, the
 * busy times of another user. Times are in seconds; a start and end of 0 take every meeting. The
 * status of own meetings reads as MeetingEnum.getMyType, that of another user's as getUserType
 * (BUSY, or BUSY_ME for a meeting with the signed-in user). Both callbacks run on the task's
 * thread.
 */
public abstract class LoadUserTimePlanTask extends Task<List<MeetingVO>> {
    private long time;
    private long startTime;
    private long endTime;
    /**
     * Null asks for the user's own schedule: it keeps USER_ID out of the body and makes toMeeting
     * read statuses with getMyType.
     */
    private String userId;

    public void setTime(long time) {
        this.time = time;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Does nothing by default, so a failure is dropped unless a subclass overrides it.
     */
    protected void onError(Exception ex) {
    }

    @Override
    public void run() {
        List<MeetingVO> result = new ArrayList<>();
        try {
            JSONObject body = new JSONObject();
            body.put(RequestKeys.TIME_MEETING, time);
            body.put(RequestKeys.START_DATE, startTime);
            body.put(RequestKeys.END_DATE, endTime);
            if (userId != null) {
                body.put(RequestKeys.USER_ID, userId);
            }
            // A reply without the nodes array yields an empty list passed to onResult, not an
            // error.
            JSONArray nodes = MeetingApi.post(RestUrls.MEETING_TIME_PLAN, body).optJSONArray(MeetingVO.API.NODES);
            for (int i = 0; nodes != null && i < nodes.length(); i++) {
                result.add(toMeeting(nodes.getJSONObject(i), userId == null));
            }
        } catch (Exception e) {
            onError(e);
            // The return keeps onResult from running after onError.
            return;
        }
        onResult(result);
    }

    /**
     * Every key is read with an opt method, so a missing key gives 0, false or the null fallback
     * instead of throwing; lat and lng fall back to 0, which MeetingDetailActivity reads as no
     * place.
     */
    static MeetingVO toMeeting(JSONObject node, boolean mine) {
        MeetingVO meeting = new MeetingVO();
        meeting.setRequestId(node.optInt(MeetingVO.API.REQUEST_ID));
        meeting.setUserId(node.optInt(MeetingVO.API.USER_ID));
        meeting.setFirstName(node.optString(MeetingVO.API.FIRST_NAME, null));
        meeting.setLastName(node.optString(MeetingVO.API.LAST_NAME, null));
        meeting.setUserAvatarUrl(node.optString(MeetingVO.API.AVATAR_URL, null));
        meeting.setCompanyName(node.optString(RequestKeys.COMPANY, null));
        meeting.setPosition(node.optString(RequestKeys.POSITION, null));
        meeting.setPhone(node.optString(RequestKeys.PHONE, null));
        meeting.setWhere(node.optString(MeetingVO.API.WHERE, null));
        meeting.setWhereType(node.optInt(RequestKeys.WHERE_TYPE));
        meeting.setMessage(node.optString(MeetingVO.API.REQUEST_MSG, null));
        meeting.setStartDate(node.optLong(MeetingVO.API.TIME_START));
        meeting.setEndDate(node.optLong(RequestKeys.END_DATE));
        int status = node.optInt(MeetingVO.API.STATUS);
        // Example: status 1 becomes DONE for own meetings; status 0 becomes INGNORE for own
        // meetings but FREE for another user's; an unknown 7 becomes IN_PROGRESS or FREE.
        meeting.setStatus(mine ? MeetingEnum.getMyType(status) : MeetingEnum.getUserType(status));
        meeting.setOwner(node.optBoolean(MeetingVO.API.IS_OWNER));
        meeting.setTableNum(node.optInt(MeetingVO.API.TABLE_NUM));
        meeting.setEventId(node.optInt(RequestKeys.EVENT_ID));
        meeting.setOwnerGpsLocation(node.optBoolean(RequestKeys.IS_ALLOW_GEO_LOCATION));
        meeting.setInvitedGpsLocation(node.optBoolean(MeetingVO.DB.INVITED_GEOLOCATION));
        meeting.setLat(node.optDouble(RequestKeys.LATITUDE, 0));
        meeting.setLng(node.optDouble(RequestKeys.LONGITUDE, 0));
        return meeting;
    }
}
