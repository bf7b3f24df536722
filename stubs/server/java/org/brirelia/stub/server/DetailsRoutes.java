package org.brirelia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.brirelia.stub.server.ForumServer.Fail;

/**
 * Event details. Data: "events" (the event as the app reads it, with "event_id" and
 * "owner_id"), "checkins" {id, event_id, user_id, checkin_status, about, interest, trip_id},
 * users' "friends" [user ids] and "favorites" [user ids], "sponsors" / "locations" {event_id, ...},
 * "ticket_sales" {event_id, status, tickets [{type, price, count, sold}], coupons},
 * "bought_tickets" {id, event_id, user_id, type, price, code}; written: "pushes", "payments".
 * The event's counts and the caller's own state are computed from the check-ins. The payment
 * path stands in for the Platon gateway and never takes a payment: every order ends unpaid.
 */
class DetailsRoutes implements ForumServer.Area {

	@Override
	public void routes(ForumServer.Router r) {
		r.get("events/{id}", this::event);
		r.get("events/{id}/people", this::people);
		r.post("events/checkin", this::checkin);
		r.delete("events/{id}/checkin", this::checkout);
		r.get("events/{id}/sponsors", c -> byEvent(c, "sponsors"));
		r.get("events/{id}/locations", c -> byEvent(c, "locations"));
		r.get("events/{id}/tickets", this::ticketSale);
		r.get("events/{id}/tickets/my", this::boughtTickets);
		r.post("events/{id}/push", this::push);
		r.post("users/{id}/favorite", c -> favorite(c, true));
		r.delete("users/{id}/favorite", c -> favorite(c, false));
		r.post("payments/platon", this::pay);
	}

	private static JsonObject findEvent(Call c) {
		long id = c.id("id");
		JsonArray events = c.server().array("events");
		JsonObject event = ForumServer.find(events, "event_id", id);
		if (event == null) event = ForumServer.find(events, "id", id);
		if (event == null) throw new Fail(404, "Event not found");
		return event;
	}

	private static long eventId(JsonObject event) {
		return event.get("event_id").getAsLong();
	}

	private static boolean contains(JsonObject user, String key, long id) {
		if (user == null || !user.has(key)) return false;
		for (JsonElement e : user.getAsJsonArray(key)) if (e.getAsLong() == id) return true;
		return false;
	}

	private static JsonArray checkins(Call c, long eventId, int status) {
		JsonArray result = new JsonArray();
		for (JsonElement e : c.server().array("checkins")) {
			JsonObject ch = e.getAsJsonObject();
			if (ch.get("event_id").getAsLong() == eventId && (status == 0 || ch.get("checkin_status").getAsInt() == status))
				result.add(ch);
		}
		return result;
	}

	private Object event(Call c) {
		JsonObject me = c.user();
		JsonObject event = EventRoutes.forUser(c.server(), findEvent(c), me);
		event.add("checkin_people", people(c, eventId(event), me, "", 0, 10, null));
		return event;
	}

	/** The visitors who will come: all (maybe=2), only_friends=1, filter_from=1 (my city), only_favorite=1; q searches name and company. */
	private Object people(Call c) {
		JsonObject me = c.user();
		String filter = c.query("only_friends") != null ? "friends" : c.query("filter_from") != null ? "city"
				: c.query("only_favorite") != null ? "favorites" : "";
		return people(c, eventId(findEvent(c)), me, filter, number(c.query("offset"), 0),
				number(c.query("limit"), 100), c.query("q"));
	}

	private static int number(String text, int otherwise) {
		try {
			return text == null ? otherwise : Integer.parseInt(text);
		} catch (NumberFormatException e) {
			throw new Fail(400, "Invalid number " + text);
		}
	}

	private static JsonArray people(Call c, long eventId, JsonObject me, String filter, int offset, int limit, String q) {
		JsonArray all = new JsonArray();
		for (JsonElement e : checkins(c, eventId, 1)) {
			JsonObject ch = e.getAsJsonObject();
			long userId = ch.get("user_id").getAsLong();
			JsonObject u = ForumServer.find(c.server().array("users"), "id", userId);
			if (u == null) continue;
			String name = (text(u, "first_name") + " " + text(u, "last_name")).trim();
			boolean friend = contains(me, "friends", userId), favorite = contains(me, "favorites", userId);
			if (filter.equals("friends") && !friend || filter.equals("favorites") && !favorite
					|| filter.equals("city") && !(u.has("city_id") && u.get("city_id").equals(me.get("city_id"))))
				continue;
			if (q != null && !q.isEmpty() && !(name + " " + text(u, "company")).toLowerCase().contains(q.toLowerCase()))
				continue;
			JsonObject p = new JsonObject();
			p.add("id", ch.get("id"));
			p.addProperty("user_id", userId);
			p.addProperty("name", name);
			for (String key : new String[]{"company", "position", "city", "city_id", "avatar_url", "status", "help", "email", "phone"})
				if (u.has(key)) p.add(key, u.get(key));
			p.addProperty("friend", friend ? 1 : 0);
			p.addProperty("favorite", favorite ? 1 : 0);
			JsonObject about = new JsonObject();
			about.addProperty("checkin_text", text(ch, "about"));
			about.addProperty("interest", text(ch, "interest"));
			about.addProperty("event_id", eventId);
			p.add("event_checkin", about);
			all.add(p);
		}
		JsonArray page = new JsonArray();
		for (int i = offset; i < all.size() && i < offset + limit; i++) page.add(all.get(i));
		return page;
	}

	private static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/** Check-in (checkin_status 1 "I will be here", 2 "I will not"), one per user and event. */
	private Object checkin(Call c) {
		JsonObject me = c.user();
		String eventText = c.text("event_id");
		long eventId = eventText == null ? 0 : Long.parseLong(eventText);
		if (ForumServer.find(c.server().array("events"), "event_id", eventId) == null) throw new Fail(404, "Event not found");
		String statusText = c.text("checkin_status");
		int status = statusText == null ? 1 : Integer.parseInt(statusText);
		if (status != 1 && status != 2) throw new Fail(400, "Invalid checkin_status");
		JsonArray list = c.server().array("checkins");
		JsonObject ch = ForumServer.find(checkins(c, eventId, 0), "user_id", me.get("id").getAsLong());
		if (ch == null) {
			ch = new JsonObject();
			ch.addProperty("id", ForumServer.nextId(list));
			ch.addProperty("event_id", eventId);
			ch.add("user_id", me.get("id"));
			ch.addProperty("trip_id", ch.get("id").getAsLong());
			list.add(ch);
		}
		ch.addProperty("checkin_status", status);
		ch.addProperty("about", c.text("about"));
		ch.addProperty("interest", c.text("interest"));
		JsonObject reply = new JsonObject();
		reply.add("trip_id", ch.get("trip_id"));
		reply.add("checkin_id", ch.get("id"));
		return reply;
	}

	private Object checkout(Call c) {
		JsonObject me = c.user();
		JsonObject mine = ForumServer.find(checkins(c, eventId(findEvent(c)), 0), "user_id", me.get("id").getAsLong());
		if (mine == null) throw new Fail(404, "Not checked in");
		c.server().array("checkins").remove(mine);
		JsonObject reply = new JsonObject();
		reply.addProperty("status", "ok");
		return reply;
	}

	private Object byEvent(Call c, String key) {
		c.user();
		long eventId = eventId(findEvent(c));
		JsonArray result = new JsonArray();
		for (JsonElement e : c.server().array(key))
			if (e.getAsJsonObject().get("event_id").getAsLong() == eventId) result.add(e);
		return result;
	}

	/** Whether tickets are on sale; {} (no status) when the event sells none. */
	private Object ticketSale(Call c) {
		c.user();
		JsonObject sale = ForumServer.find(c.server().array("ticket_sales"), "event_id", eventId(findEvent(c)));
		return sale == null ? new JsonObject() : sale;
	}

	private Object boughtTickets(Call c) {
		JsonObject me = c.user();
		long eventId = eventId(findEvent(c));
		JsonArray result = new JsonArray();
		for (JsonElement e : c.server().array("bought_tickets")) {
			JsonObject t = e.getAsJsonObject();
			if (t.get("event_id").getAsLong() == eventId && t.get("user_id").equals(me.get("id"))) result.add(t);
		}
		return result;
	}

	/** The organiser's push to the event's visitors; answers the users it went to. */
	private Object push(Call c) {
		JsonObject me = c.user();
		JsonObject event = findEvent(c);
		if (!event.has("owner_id") || event.get("owner_id").getAsLong() != me.get("id").getAsLong())
			throw new Fail(403, "Only the organiser sends pushes");
		JsonArray body = new com.google.gson.JsonParser().parse(new String(c.bytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonArray();
		String message = text(body.get(0).getAsJsonObject(), "message");
		if (message.trim().isEmpty() || message.length() > 300) throw new Fail(400, "Invalid message");
		JsonArray to = new JsonArray();
		for (JsonElement e : checkins(c, eventId(event), 1)) {
			JsonElement userId = e.getAsJsonObject().get("user_id");
			if (userId.getAsLong() != me.get("id").getAsLong()) to.add(userId);
		}
		JsonObject push = new JsonObject();
		push.addProperty("event_id", eventId(event));
		push.add("from_user_id", me.get("id"));
		push.addProperty("message", message);
		push.add("to", to);
		c.server().array("pushes").add(push);
		return to;
	}

	private Object favorite(Call c, boolean add) {
		JsonObject me = c.user();
		long userId = c.id("id");
		if (ForumServer.find(c.server().array("users"), "id", userId) == null) throw new Fail(404, "User not found");
		if (!me.has("favorites")) me.add("favorites", new JsonArray());
		JsonArray favorites = me.getAsJsonArray("favorites");
		for (int i = favorites.size() - 1; i >= 0; i--) if (favorites.get(i).getAsLong() == userId) favorites.remove(i);
		if (add) favorites.add(userId);
		JsonObject reply = new JsonObject();
		reply.addProperty("favorite", add ? 1 : 0);
		return reply;
	}

	/** Platon stand-in: the order is kept, never paid. */
	private Object pay(Call c) {
		JsonObject me = c.user();
		JsonObject order = c.body().deepCopy();
		order.add("user_id", me.get("id"));
		order.addProperty("status", "unpaid");
		c.server().array("payments").add(order);
		JsonObject reply = new JsonObject();
		reply.addProperty("status", "unpaid");
		return reply;
	}
}
