package org.brirelia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.stub.server.ForumServer.Fail;

/**
 * Transport, hotels, the feed and the info pages.
 * Data: a user's "checkins" (see ProfileRoutes), "train_tickets" [{id, train_numer, depart_station, arrive_station, depart_time, arrive_time (ms),
 * wagon, place, first_name, last_name}] and "hotel_bookings" [{id, hotel_id, date_from, date_to, guests}];
 * top-level "hotels" [{id, event_id, name, address, phone, description, stars, price, distance}],
 * "trip_offers" [{station, title, description}] (offered to tickets arriving at that station),
 * "feed" [{id, type: event|hotel|train|plane, timestamp (s), action {id, title}, user {id, first_name, last_name,
 * avatar_url}}], "info" {"about"|"report"|"useful"|"rules": {title, text}}.
 */
class TripRoutes implements ForumServer.Area {
	/** Bits of the feed's filter, by item type. */
	private static final String[] FEED_TYPES = {"event", "hotel", "train", "plane"};

	@Override
	public void routes(ForumServer.Router r) {
		r.get("transport/tickets", c -> list(c.user(), "train_tickets"));
		r.get("transport/checkins", c -> list(c.user(), "checkins"));
		r.get("transport/tickets/{id}/offers", this::offers);
		r.get("events/{id}/hotels", this::hotels);
		r.get("hotels/{id}", this::hotel);
		r.get("hotels/bookings", this::bookings);
		r.delete("hotels/bookings/{id}", this::cancel);
		r.get("feed", this::feed);
		r.get("info/{page}", this::info);
	}

	private static JsonArray list(JsonObject owner, String key) {
		if (!owner.has(key)) owner.add(key, new JsonArray());
		return owner.getAsJsonArray(key);
	}

	private Object offers(Call c) {
		JsonObject ticket = ForumServer.find(list(c.user(), "train_tickets"), "id", c.id("id"));
		if (ticket == null) throw new Fail(404, "Ticket not found");
		JsonArray offers = new JsonArray();
		for (JsonElement e : c.server().array("trip_offers")) {
			if (e.getAsJsonObject().get("station").getAsString().equals(ticket.get("arrive_station").getAsString()))
				offers.add(e);
		}
		return offers;
	}

	private Object hotels(Call c) {
		c.user();
		JsonArray hotels = new JsonArray();
		for (JsonElement e : c.server().array("hotels")) {
			if (e.getAsJsonObject().get("event_id").getAsLong() == c.id("id")) hotels.add(e);
		}
		return hotels;
	}

	private Object hotel(Call c) {
		c.user();
		JsonObject hotel = ForumServer.find(c.server().array("hotels"), "id", c.id("id"));
		if (hotel == null) throw new Fail(404, "Hotel not found");
		return hotel;
	}

	/** The user's bookings, each with its hotel's name. */
	private Object bookings(Call c) {
		JsonArray reply = new JsonArray();
		for (JsonElement e : list(c.user(), "hotel_bookings")) {
			JsonObject booking = e.getAsJsonObject().deepCopy();
			JsonObject hotel = ForumServer.find(c.server().array("hotels"), "id", booking.get("hotel_id").getAsString());
			booking.addProperty("hotel_name", hotel == null ? "" : hotel.get("name").getAsString());
			reply.add(booking);
		}
		return reply;
	}

	private Object cancel(Call c) {
		JsonArray bookings = list(c.user(), "hotel_bookings");
		JsonObject booking = ForumServer.find(bookings, "id", c.id("id"));
		if (booking == null) throw new Fail(404, "Booking not found");
		bookings.remove(booking);
		return booking;
	}

	/** Items of the filter's types older than timestamp (s), newest first, at most limit. */
	private Object feed(Call c) {
		c.user();
		int filter = c.query("filter") == null ? 15 : Integer.parseInt(c.query("filter"));
		int limit = c.query("limit") == null ? 33 : Integer.parseInt(c.query("limit"));
		long before = c.query("timestamp") == null ? Long.MAX_VALUE : Long.parseLong(c.query("timestamp"));
		List<JsonObject> items = new ArrayList<>();
		for (JsonElement e : c.server().array("feed")) {
			JsonObject item = e.getAsJsonObject();
			int bit = java.util.Arrays.asList(FEED_TYPES).indexOf(item.get("type").getAsString());
			if (bit >= 0 && (filter & (1 << bit)) != 0 && item.get("timestamp").getAsLong() < before) items.add(item);
		}
		items.sort((a, b) -> Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong()));
		JsonArray reply = new JsonArray();
		for (JsonObject item : items.subList(0, Math.min(limit, items.size()))) reply.add(item);
		return reply;
	}

	private Object info(Call c) {
		JsonObject info = c.server().object("info");
		if (!info.has(c.param("page"))) throw new Fail(404, "Page not found");
		return info.get(c.param("page"));
	}
}
