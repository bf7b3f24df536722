package org.brirelia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

import org.brirelia.stub.server.ForumServer.Fail;

/**
 * Profiles (ProfileJSONRequest, Poster.updateProfile) and the avatar upload (UploadImageTask).
 * Data: a user's "events" holds ids of entries of the top-level "events" (sent as those events),
 * "checkins" the user's train check-ins {id, full_number, train_from, train_to, depart_station,
 * arrive_station, depart_time, arrive_time (s)}; uploaded avatars are kept base64 in "avatars"
 * {"<file name>": data}, served as images under user/avatar/.
 */
class ProfileRoutes implements ForumServer.Area {
	static final String AVATAR_BASE = "https://api2.app.example/api/v3/user/avatar/";
	private static final String[] EDITABLE = {"first_name", "last_name", "avatar_url", "company", "position", "email",
			"phone", "city", "status", "help", "tags", "countries", "hobby", "facebook", "vk", "twitter", "gplus",
			"site", "skype"};

	@Override
	public void routes(ForumServer.Router r) {
		r.post("users/profile", this::profile);
		r.put("users/profile", this::update);
		r.put("user/avatar", this::avatar);
		r.get("user/avatar/{name}", this::avatarImage);
	}

	private Object profile(Call c) {
		c.user();
		String id = c.text("user_id");
		JsonObject user = id == null ? null : ForumServer.find(c.server().array("users"), "id", id);
		if (user == null) throw new Fail(404, "User not found");
		JsonObject reply = publicFields(user);
		JsonArray events = new JsonArray();
		if (user.has("events")) {
			for (JsonElement eventId : user.getAsJsonArray("events")) {
				JsonObject event = ForumServer.find(c.server().array("events"), "id", eventId.getAsString());
				if (event != null) events.add(event);
			}
		}
		reply.add("events", events);
		return reply;
	}

	/** Takes the fields the body gives (Gson leaves out null ones); names must stay filled. */
	private Object update(Call c) {
		JsonObject user = c.user();
		JsonObject body = c.body();
		for (String key : new String[]{"first_name", "last_name"}) {
			if (body.has(key) && (body.get(key).isJsonNull() || body.get(key).getAsString().trim().isEmpty()))
				throw new Fail(400, "Empty " + key);
		}
		if (body.has("email") && !body.get("email").isJsonNull()) {
			JsonObject owner = ForumServer.find(c.server().array("users"), "email", body.get("email").getAsString());
			if (owner != null && owner != user) throw new Fail(409, "Email already used");
		}
		for (String key : EDITABLE) {
			if (body.has(key) && !body.get(key).isJsonNull()) user.add(key, body.get(key));
		}
		return publicFields(user);
	}

	/** The body is the JPEG itself; the user's avatar_url then names the stored file. */
	private Object avatar(Call c) {
		JsonObject user = c.user();
		byte[] image = c.bytes();
		if (image.length < 4 || (image[0] & 0xff) != 0xff || (image[1] & 0xff) != 0xd8)
			throw new Fail(400, "Invalid image");
		JsonObject avatars = c.server().object("avatars");
		String name = user.get("id").getAsString() + "-" + (avatars.size() + 1) + ".jpg";
		avatars.addProperty(name, Base64.getEncoder().encodeToString(image));
		user.addProperty("avatar_url", AVATAR_BASE + name);
		JsonObject reply = new JsonObject();
		reply.addProperty("avatar_url", AVATAR_BASE + name);
		return reply;
	}

	private Object avatarImage(Call c) {
		JsonElement image = c.server().object("avatars").get(c.param("name"));
		if (image == null) throw new Fail(404, "Avatar not found");
		return Base64.getDecoder().decode(image.getAsString());
	}

	static JsonObject publicFields(JsonObject user) {
		JsonObject profile = user.deepCopy();
		profile.remove("password");
		profile.remove("password_md5");
		profile.remove("events");
		return profile;
	}
}
