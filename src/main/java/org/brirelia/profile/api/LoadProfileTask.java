package org.brirelia.profile.api;

import org.json.JSONObject;

import org.brirelia.activities.meeting.api.MeetingApi;
import org.brirelia.model.Task;
import org.brirelia.profile.model.Profile;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;
import org.brirelia.web.params.RequestKeys;
import org.brirelia.web.params.RestUrls;

/**
 * Loads the profile of the user set with setUserId from the server. onResult runs on the task's
 * thread, with null when the profile can't be loaded.
 */
public abstract class LoadProfileTask extends Task<Profile> {
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void run() {
        Profile profile = null;
        try {
            JSONObject body = new JSONObject();
            body.put(RequestKeys.USER_ID, userId);
            JSONObject answer = MeetingApi.post(RestUrls.PROFILE_INFO, body);
            profile = GsonUtils.getGson().fromJson(answer.toString(), Profile.class);
        } catch (Exception e) {
            L.e(e.toString());
        }
        onResult(profile);
    }
}
