/*
 * Both setters must run before run, which calls the VK API's profile lookup for the one id on the
 * calling thread and passes the first user to onResult. Any exception goes to onError, which by
 * default only logs it; a subclass can override it.
 */
package org.brirelia.activities.login.api;

import com.perm.kate.api.Api;
import com.perm.kate.api.User;

import java.util.Collections;
import java.util.List;

import org.brirelia.model.Task;
import org.brirelia.utils.L;

/**
 * Loads the VK profile (names, big photo) of the user the token belongs to.
 */
public abstract class LoadVkProfileTask extends Task<User> {

    public static final String VK_APP_ID = "VK_APP_ID";

    private String accessToken;
    private long userId;

    @Override
    public void run() {
        try {
            List<User> users = new Api(accessToken, VK_APP_ID).getProfiles(Collections.singletonList(userId), null,
                    "first_name,last_name,photo_big", null, null, null);
            // A null or empty reply is turned into an exception so that it reaches onError, not
            // onResult.
            if (users == null || users.isEmpty()) {
                throw new IllegalStateException("VK user " + userId + " not found");
            }
            onResult(users.get(0));
        } catch (Exception e) {
            onError(e);
        }
    }

    protected void onError(Exception ex) {
        L.e("VK profile: " + ex);
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
