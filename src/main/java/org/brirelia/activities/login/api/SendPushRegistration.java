package org.brirelia.activities.login.api;

import org.brirelia.gcm.RegGCMTask;

/**
 * Sends this device's push id for the user who has just signed in.
 */
public abstract class SendPushRegistration extends RegGCMTask {

    public SendPushRegistration(String appId) {
        super(appId);
    }
}
