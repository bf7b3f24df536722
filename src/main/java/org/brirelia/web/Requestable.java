package org.brirelia.web;

import org.brirelia.profile.model.Profile;

/**
 * Blocking calls to the app server; run them off the main thread.
 */
public interface Requestable {

	/** Registers this device's push id for the signed-in user; true when the server accepted it. */
	Boolean sendPushRegistrationId(String regId, String appId);

	/** Answers a meeting request: response 1 accepts, 0 rejects; msg may be empty. */
	void sendMeetingResponse(String requestId, int response, String msg);

	void updateProfile(Profile profile);
}
