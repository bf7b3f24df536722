package org.brirelia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.brirelia.stub.server.ForumServer.Fail;

/**
 * Push registration (Poster.sendPushRegistrationId): one entry per device id in
 * "push_registrations" {user_id, reg_id, appId, platform}; a device registered again moves to
 * the calling user (none before sign-in).
 */
class PushRoutes implements ForumServer.Area {

	@Override
	public void routes(ForumServer.Router r) {
		r.post("users/push", this::register);
	}

	private Object register(Call c) {
		// a device registers before sign-in too; a token that is sent must be valid
		JsonObject user = c.header(Call.AUTH_HEADER) == null ? null : c.user();
		String regId = c.text("reg_id");
		if (regId == null || regId.trim().isEmpty()) throw new Fail(400, "reg_id is empty");
		JsonArray list = c.server().array("push_registrations");
		JsonObject entry = ForumServer.find(list, "reg_id", regId);
		if (entry == null) {
			entry = new JsonObject();
			list.add(entry);
		}
		entry.add("user_id", user == null ? JsonNull.INSTANCE : user.get("id"));
		entry.addProperty("reg_id", regId);
		entry.addProperty("appId", c.text("appId"));
		entry.addProperty("platform", c.text("platform"));
		return entry;
	}
}
