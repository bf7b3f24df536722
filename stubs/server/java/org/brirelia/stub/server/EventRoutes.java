package org.brirelia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.brirelia.stub.server.ForumServer.Fail;

/**
 * The events list: search (EventSearchRequest, MyEventRequest, CompanyRequest all POST
 * events/search), categories, the cities of the filter and speakers; one event and check-in are
 * DetailsRoutes'.
 * Data: "events" [{id, name, category, city, city_id, when, when_end (epoch s), company_id,
 * owner_id, is_slider, show_visitors, code (the password, when set), map {...}, ...}],
 * "event_categories" [{id, name}], "cities" [{id, city}], "checkins" [{event_id, user_id, checkin_status, about,
 * interest, message}]; a user's "friends" [user ids]. Each event is sent with the caller's
 * is_my, checkin_status, is_owner, total_people (status 1), friends_count, from_city_count, and
 * enable_password/password = md5("2event_<id>_<code>") instead of the code.
 */
class EventRoutes implements ForumServer.Area {

	@Override
	public void routes(ForumServer.Router r) {
		r.post("events/search", this::search);
		r.get("events/categories", this::categories);
		r.get("places/autocomplete", this::cities);
		r.get("events/{id}/speakers", this::speakers);
	}

	/** The event's speakers ("speakers" [{event_id, id, name, company, role, avatar_url, sort, description, schedule_theme}]). */
	private Object speakers(Call c) {
		c.user();
		JsonArray found = new JsonArray();
		for (JsonElement e : c.server().array("speakers"))
			if (num(e.getAsJsonObject(), "event_id") == c.id("id")) found.add(e);
		return found;
	}

	/** Cities whose name starts with the input (AutocompleteJSONRequest), at most "limit". */
	private Object cities(Call c) {
		c.user();
		String input = c.query("input") == null ? "" : c.query("input").toLowerCase(Locale.ROOT);
		int limit = c.query("limit") == null ? 5 : Integer.parseInt(c.query("limit"));
		JsonArray found = new JsonArray();
		for (JsonElement e : c.server().array("cities"))
			if (found.size() < limit && str(e.getAsJsonObject(), "city").toLowerCase(Locale.ROOT).startsWith(input))
				found.add(e);
		return found;
	}

	private Object categories(Call c) {
		c.user();
		JsonObject reply = new JsonObject();
		reply.add("categories", c.server().array("event_categories"));
		return reply;
	}

	private Object search(Call c) {
		JsonObject user = c.user();
		JsonObject q = c.body();
		ForumServer s = c.server();
		long from = dateFrom(q.get("date_from"));
		long to = q.has("date_to") ? day(q.get("date_to").getAsString()) + 86400 : 0;
		long city = q.has("city") ? q.get("city").getAsLong() : 0;
		String title = c.text("title");
		boolean onlyMy = q.has("is_my") && q.get("is_my").getAsBoolean();
		List<String> companies = new ArrayList<>();
		if (q.has("company")) for (JsonElement e : q.getAsJsonArray("company"))
			companies.add(e.getAsJsonObject().get("id").getAsString());
		List<String> categories = new ArrayList<>();
		if (q.has("category")) for (JsonElement e : q.getAsJsonArray("category"))
			categories.add(e.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT));
		JsonObject geo = q.has("geo") ? q.getAsJsonObject("geo") : null;

		JsonArray found = new JsonArray();
		for (JsonElement e : s.array("events")) {
			JsonObject event = forUser(s, e.getAsJsonObject(), user);
			long start = num(event, "when"), end = num(event, "when_end");
			if (from > 0 && (end > 0 ? end <= from : start < from)) continue;
			if (to > 0 && start >= to) continue;
			if (city > 0 && num(event, "city_id") != city) continue;
			if (title != null && !str(event, "name").toLowerCase(Locale.ROOT).contains(title.toLowerCase(Locale.ROOT)))
				continue;
			if (onlyMy && !event.get("is_my").getAsBoolean()) continue;
			if (!companies.isEmpty() && !companies.contains(str(event, "company_id"))) continue;
			if (!categories.isEmpty() && !categories.contains(str(event, "category").toLowerCase(Locale.ROOT)))
				continue;
			if (geo != null && !inside(event, geo)) continue;
			found.add(event);
		}
		int offset = q.has("offset") ? q.get("offset").getAsInt() : 0;
		int limit = q.has("limit") ? q.get("limit").getAsInt() : Integer.MAX_VALUE;
		JsonArray page = new JsonArray();
		for (int i = offset; i < found.size() && page.size() < limit; i++) page.add(found.get(i));
		return page;
	}

	/** A copy of the event with the caller's view of it. */
	static JsonObject forUser(ForumServer s, JsonObject stored, JsonObject user) {
		JsonObject event = stored.deepCopy();
		long id = event.has("event_id") ? event.get("event_id").getAsLong() : event.get("id").getAsLong();
		long userId = user.get("id").getAsLong();
		JsonObject mine = checkinOf(s, id, userId);
		JsonArray friends = user.has("friends") ? user.getAsJsonArray("friends") : new JsonArray();
		int total = 0, ofFriends = 0, fromCity = 0;
		for (JsonElement e : s.array("checkins")) {
			JsonObject ch = e.getAsJsonObject();
			if (num(ch, "event_id") != id || num(ch, "checkin_status") != 1) continue;
			total++;
			if (friends.contains(ch.get("user_id"))) ofFriends++;
			JsonObject visitor = ForumServer.find(s.array("users"), "id", ch.get("user_id").getAsString());
			if (visitor != null && visitor.has("city_id") && visitor.get("city_id").equals(user.get("city_id"))) fromCity++;
		}
		if (!event.has("event_id")) event.addProperty("event_id", id);
		event.addProperty("is_my", mine != null);
		event.addProperty("checkin_status", mine == null ? 0 : num(mine, "checkin_status"));
		event.addProperty("is_owner", event.has("owner_id") && num(event, "owner_id") == userId);
		event.addProperty("total_people", total);
		event.addProperty("friends_count", ofFriends);
		event.addProperty("from_city_count", fromCity);
		String code = event.has("code") ? str(event, "code") : "";
		event.remove("code");
		event.addProperty("enable_password", !code.isEmpty());
		if (!code.isEmpty()) event.addProperty("password", ForumServer.md5("2event_" + event.get("id").getAsString() + "_" + code));
		return event;
	}

	static JsonObject checkinOf(ForumServer s, long eventId, long userId) {
		for (JsonElement e : s.array("checkins")) {
			JsonObject ch = e.getAsJsonObject();
			if (num(ch, "event_id") == eventId && num(ch, "user_id") == userId) return ch;
		}
		return null;
	}

	/** Inside the map area the app sends: latitude/longitude north-east, latitude2/longitude2 south-west. */
	private static boolean inside(JsonObject event, JsonObject geo) {
		if (!event.has("map") || !event.get("map").isJsonObject()) return false;
		JsonObject map = event.getAsJsonObject("map");
		double lat = map.get("lat").getAsDouble(), lng = map.get("lng").getAsDouble();
		double north = geo.get("latitude").getAsDouble(), east = geo.get("longitude").getAsDouble();
		double south = geo.get("latitude2").getAsDouble(), west = geo.get("longitude2").getAsDouble();
		return lat <= north && lat >= south && (west <= east ? lng >= west && lng <= east : lng >= west || lng <= east);
	}

	/** date_from as epoch seconds: a number in milliseconds, or "yyyy-MM-dd". */
	private static long dateFrom(JsonElement value) {
		if (value == null || value.isJsonNull()) return 0;
		String text = value.getAsString();
		return text.matches("-?\\d+") ? Long.parseLong(text) / 1000 : day(text);
	}

	private static long day(String text) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(text).getTime() / 1000;
		} catch (ParseException e) {
			throw new Fail(400, "Invalid date " + text);
		}
	}

	private static long num(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}
}
