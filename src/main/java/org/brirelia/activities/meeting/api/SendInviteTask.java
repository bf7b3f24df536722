package org.brirelia.activities.meeting.api;

import android.content.Context;

import org.json.JSONObject;

import org.brirelia.activities.meeting.MeetingProxy;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.model.Model;
import org.brirelia.model.Task;
import org.brirelia.web.params.RequestKeys;
import org.brirelia.web.params.RestUrls;

/**
 * Sends an invite to the user in MeetingVO.getUserId for its start and end (seconds); the server
 * keeps it for both users and answers with the meeting and its request id, which is saved to the
 * meeting table as mine. Both callbacks run on the task's thread.
 */
public abstract class SendInviteTask extends Task<MeetingVO> {
    private MeetingVO invite;
    private int eventId;

    public void setInvite(MeetingVO invite, Context context, int eventId) {
        this.invite = invite;
        this.eventId = eventId;
    }

    protected void onError(Exception ex) {
    }

    @Override
    public void run() {
        MeetingVO result;
        try {
            JSONObject body = new JSONObject();
            body.put(RequestKeys.USER_ID, invite.getUserId());
            body.put(RequestKeys.MSG, invite.getMessage());
            body.put(RequestKeys.PUSH_WHERE, invite.getWhere());
            body.put(RequestKeys.WHERE_TYPE, invite.getWhereType());
            body.put(RequestKeys.START_DATE, invite.getStartDate());
            body.put(RequestKeys.END_DATE, invite.getEndDate());
            body.put(RequestKeys.TIME_MEETING, invite.getMeetingTime());
            body.put(RequestKeys.LATITUDE, invite.getLat());
            body.put(RequestKeys.LONGITUDE, invite.getLng());
            body.put(RequestKeys.COMPANY, invite.getCompanyName());
            body.put(RequestKeys.POSITION, invite.getPosition());
            body.put(RequestKeys.AVATAR, invite.getUserAvatarUrl());
            body.put(RequestKeys.IS_ALLOW_GEO_LOCATION, invite.isOwnerGpsLocation() ? 1 : 0);
            if (eventId != 0) {
                body.put(RequestKeys.EVENT_ID, eventId);
            }
            result = LoadUserTimePlanTask.toMeeting(MeetingApi.post(RestUrls.MEETING_INVITE, body), true);
            ((MeetingProxy) Model.instance().getProxy(MeetingProxy.NAME)).saveMeeting(result);
        } catch (Exception e) {
            onError(e);
            return;
        }
        onResult(result);
    }
}
