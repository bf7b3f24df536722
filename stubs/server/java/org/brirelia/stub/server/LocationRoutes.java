package org.brirelia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.brirelia.stub.server.ForumServer.Fail;

/**
 * Location sharing. "user_locations" [{user_id, lat, lng, events:[ids the user shares with]}] (one
 * per user, replaced by each upload); an event's visitors are the other users sharing with it,
 * filtered by ?filter=all|friends (my user's "friends")|country|city (?city=, else mine).
 */
class LocationRoutes implements ForumServer.Area {

	@Override
	public void routes(ForumServer.Router r) {
		r.post("users/location", this::upload);
		r.get("events/{id}/users/locations", this::visitors);
	}

	private Object upload(Call c) {
		JsonObject user = c.user();
		JsonObject body = c.body();
		if (!body.has("lat") || !body.has("lng")) throw new Fail(400, "lat and lng are required");
		JsonArray list = c.server().array("user_locations");
		JsonObject entry = ForumServer.find(list, "user_id", user.get("id").getAsLong());
		if (entry == null) {
			entry = new JsonObject();
			list.add(entry);
		}
		entry.add("user_id", user.get("id"));
		entry.add("lat", body.get("lat"));
		entry.add("lng", body.get("lng"));
		entry.add("events", body.has("events") ? body.get("events") : new JsonArray());
		return entry;
	}

	private Object visitors(Call c) {
		JsonObject me = c.user();
		JsonPrimitive event = new JsonPrimitive(c.id("id"));
		String filter = c.query("filter") == null ? "all" : c.query("filter");
		String city = c.query("city") != null ? c.query("city") : text(me, "city");
		JsonArray out = new JsonArray();
		for (JsonElement e : c.server().array("user_locations")) {
			JsonObject loc = e.getAsJsonObject();
			JsonObject user = ForumServer.find(c.server().array("users"), "id", loc.get("user_id").getAsLong());
			if (user == null || user.get("id").equals(me.get("id")) || !loc.getAsJsonArray("events").contains(event)) continue;
			boolean match;
			switch (filter) {
				case "friends": match = me.has("friends") && me.getAsJsonArray("friends").contains(user.get("id")); break;
				case "country": match = text(user, "country") != null && text(user, "country").equals(text(me, "country")); break;
				case "city": match = text(user, "city") != null && text(user, "city").equalsIgnoreCase(city); break;
				default: match = true;
			}
			if (!match) continue;
			JsonObject v = new JsonObject();
			v.add("user_id", user.get("id"));
			v.addProperty("first_name", text(user, "first_name"));
			v.addProperty("last_name", text(user, "last_name"));
			v.add("lat", loc.get("lat"));
			v.add("lng", loc.get("lng"));
			out.add(v);
		}
		return out;
	}

	private static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}
}
