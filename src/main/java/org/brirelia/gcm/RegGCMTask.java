/*
 * Background task that sends the stored push registration id with the given app id through the
 * shared poster and reports its Boolean result.
 */
package org.brirelia.gcm;

import org.brirelia.BaseApplication;
import org.brirelia.UserPreferences;
import org.brirelia.model.Task;

public abstract class RegGCMTask extends Task<Boolean> {
    private String mAppId;

    public RegGCMTask(String appId) {
        mAppId = appId;
    }

    @Override
    public void run() {
        onResult(BaseApplication.poster.sendPushRegistrationId(UserPreferences .getGcmId(), mAppId));
    }
}
