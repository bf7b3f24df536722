package org.brirelia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.brirelia.stub.server.ForumServer.Fail;

/**
 * Taxi rides (taxi.api.TaxiRequestHelper, RoadRequest, TaxiForObjectIdAndObjectTypeRequest,
 * SavePhoneNumberService). "taxi_rides": [{id, status 0 cancelled / 1 open / 2 finished / 3 car on
 * the way, owner_id, is_group, passenger_count (places), time (epoch s), time_of_ride,
 * date_of_ride, address_from, address_to, coordinates{from_lat, from_lng, to_lat, to_lng},
 * city{id, name}, cost, phone, comment, service_id, object_id, object_type, car_identifier,
 * passengers [{user_id, name, avatar_url, phone, address_from, address_to, comment}],
 * messages [{name, text}]}]; "taxi_ratings": [{ride_id, from, user_id, rating}];
 * "taxi_phones": [{service_id, phone}].
 */
class TaxiRoutes implements ForumServer.Area {

	/** How far from the start and from the time a group ride still counts as near. */
	static final double NEAR_METRES = 3000;
	static final long NEAR_SECONDS = 3 * 3600;

	@Override
	public void routes(ForumServer.Router r) {
		r.get("taxi/rides", this::mine);
		r.post("taxi/rides", this::create);
		r.post("taxi/rides/search", this::search);
		r.get("taxi/rides/count", this::count);
		r.get("taxi/rides/{id}", c -> view(c, ride(c), c.user()));
		r.post("taxi/rides/{id}/join", this::join);
		r.post("taxi/rides/{id}/cancel", this::cancel);
		r.post("taxi/rides/{id}/status", this::status);
		r.post("taxi/rides/{id}/messages", this::message);
		r.post("taxi/rides/{id}/rating", this::rate);
		r.get("taxi/road", this::road);
		r.get("taxi/phones", c -> {
			c.user();
			JsonObject answer = new JsonObject();
			answer.add("collection", c.server().array("taxi_phones"));
			return answer;
		});
	}

	private Object mine(Call c) {
		JsonObject user = c.user();
		JsonArray list = new JsonArray();
		for (JsonElement e : c.server().array("taxi_rides")) {
			if (passenger(e.getAsJsonObject(), user) != null) list.add(view(c, e.getAsJsonObject(), user));
		}
		return collection(list);
	}

	private Object create(Call c) {
		JsonObject user = c.user();
		JsonObject ride = c.body().deepCopy();
		if (blank(ride, "address_from") || blank(ride, "address_to")) throw new Fail(400, "Address is empty");
		if (blank(ride, "phone")) throw new Fail(400, "Phone is empty");
		if (!ride.has("time") || ride.get("time").getAsLong() <= 0) throw new Fail(400, "Time is empty");
		boolean group = ride.has("is_group") && ride.get("is_group").getAsInt() == 1;
		int places = ride.has("passenger_count") ? ride.get("passenger_count").getAsInt() : 1;
		if (group && (places < 2 || places > 4)) throw new Fail(400, "A group ride has 2 to 4 places");
		JsonArray rides = c.server().array("taxi_rides");
		ride.addProperty("id", ForumServer.nextId(rides));
		ride.addProperty("status", 1);
		ride.addProperty("owner_id", user.get("id").getAsString());
		ride.addProperty("is_group", group ? 1 : 0);
		ride.addProperty("passenger_count", group ? places : 1);
		ride.addProperty("car_identifier", "");
		JsonArray passengers = new JsonArray();
		passengers.add(seat(user, ride));
		ride.add("passengers", passengers);
		ride.add("messages", new JsonArray());
		rides.add(ride);
		return view(c, ride, user);
	}

	private Object search(Call c) {
		JsonObject user = c.user();
		JsonObject q = c.body();
		JsonArray list = new JsonArray();
		for (JsonElement e : c.server().array("taxi_rides")) {
			JsonObject ride = e.getAsJsonObject();
			if (open(ride) && nearTime(ride, q) && nearPlace(ride, q) && sameObject(ride, q)) list.add(view(c, ride, user));
		}
		return collection(list);
	}

	private Object count(Call c) {
		c.user();
		JsonObject q = new JsonObject();
		q.addProperty("object_id", c.query("object_id"));
		q.addProperty("object_type", c.query("object_type"));
		int count = 0;
		for (JsonElement e : c.server().array("taxi_rides")) {
			if (open(e.getAsJsonObject()) && sameObject(e.getAsJsonObject(), q)) count++;
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("count", count);
		return answer;
	}

	private Object join(Call c) {
		JsonObject user = c.user();
		JsonObject ride = ride(c);
		if (ride.get("status").getAsInt() != 1 || ride.get("is_group").getAsInt() != 1) throw new Fail(409, "The ride is closed");
		if (passenger(ride, user) != null) throw new Fail(409, "You are already on this ride");
		JsonArray passengers = ride.getAsJsonArray("passengers");
		if (passengers.size() >= ride.get("passenger_count").getAsInt()) throw new Fail(409, "No free seats");
		if (blank(c.body(), "phone")) throw new Fail(400, "Phone is empty");
		passengers.add(seat(user, c.body()));
		return view(c, ride, user);
	}

	private Object cancel(Call c) {
		JsonObject user = c.user();
		JsonObject ride = owned(c, user, "Only the owner can cancel the ride");
		if (ride.get("status").getAsInt() == 2) throw new Fail(409, "The ride is over");
		ride.addProperty("status", 0);
		return view(c, ride, user);
	}

	private Object status(Call c) {
		JsonObject user = c.user();
		JsonObject ride = owned(c, user, "Only the owner can change the ride");
		int from = ride.get("status").getAsInt();
		int to = c.body().has("status") ? c.body().get("status").getAsInt() : -1;
		if (!(from == 1 && to == 3) && !(from == 3 && to == 2)) throw new Fail(409, "The ride can't go from status " + from + " to " + to);
		if (to == 3) {
			if (blank(c.body(), "car_identifier")) throw new Fail(400, "Car is empty");
			ride.addProperty("car_identifier", c.text("car_identifier"));
		}
		ride.addProperty("status", to);
		return view(c, ride, user);
	}

	private Object message(Call c) {
		JsonObject user = c.user();
		JsonObject ride = ride(c);
		if (passenger(ride, user) == null) throw new Fail(403, "You are not on this ride");
		if (blank(c.body(), "text")) throw new Fail(400, "Message is empty");
		JsonObject message = new JsonObject();
		message.addProperty("name", name(user));
		message.addProperty("text", c.text("text"));
		ride.getAsJsonArray("messages").add(message);
		return view(c, ride, user);
	}

	private Object rate(Call c) {
		JsonObject user = c.user();
		JsonObject ride = ride(c);
		if (passenger(ride, user) == null) throw new Fail(403, "You are not on this ride");
		if (ride.get("status").getAsInt() != 2) throw new Fail(409, "The ride is not over");
		String target = c.text("user_id");
		if (target == null || ForumServer.find(ride.getAsJsonArray("passengers"), "user_id", target) == null)
			throw new Fail(404, "Passenger not found");
		if (target.equals(user.get("id").getAsString())) throw new Fail(400, "You can't rate yourself");
		double rating = c.body().has("rating") ? c.body().get("rating").getAsDouble() : 0;
		if (rating < 1 || rating > 5) throw new Fail(400, "Rating is 1 to 5");
		JsonArray ratings = c.server().array("taxi_ratings");
		JsonObject entry = rating(ratings, ride, user.get("id").getAsString(), target);
		if (entry == null) {
			entry = new JsonObject();
			entry.addProperty("ride_id", ride.get("id").getAsLong());
			entry.addProperty("from", user.get("id").getAsString());
			entry.addProperty("user_id", target);
			ratings.add(entry);
		}
		entry.addProperty("rating", rating);
		return view(c, ride, user);
	}

	/** A straight road: the two points as an encoded polyline, its length and the time at 30 km/h. */
	private Object road(Call c) {
		c.user();
		double[] a = point(c.query("from"));
		double[] b = point(c.query("to"));
		long metres = Math.round(distance(a[0], a[1], b[0], b[1]));
		JsonObject answer = new JsonObject();
		answer.addProperty("points", encode(a, b));
		answer.addProperty("distance", metres);
		answer.addProperty("duration", Math.round(metres / (30000 / 3600.0)));
		return answer;
	}

	// ---- helpers ----

	private static JsonObject ride(Call c) {
		JsonObject ride = ForumServer.find(c.server().array("taxi_rides"), "id", c.id("id"));
		if (ride == null) throw new Fail(404, "Ride not found");
		return ride;
	}

	private static JsonObject owned(Call c, JsonObject user, String refusal) {
		JsonObject ride = ride(c);
		if (!ride.get("owner_id").getAsString().equals(user.get("id").getAsString())) throw new Fail(403, refusal);
		return ride;
	}

	private static JsonObject passenger(JsonObject ride, JsonObject user) {
		return ForumServer.find(ride.getAsJsonArray("passengers"), "user_id", user.get("id").getAsString());
	}

	private static JsonObject seat(JsonObject user, JsonObject from) {
		JsonObject seat = new JsonObject();
		seat.addProperty("user_id", user.get("id").getAsString());
		seat.addProperty("name", name(user));
		if (user.has("avatar_url")) seat.add("avatar_url", user.get("avatar_url"));
		for (String key : new String[]{"phone", "address_from", "address_to", "comment"}) {
			if (from.has(key)) seat.add(key, from.get(key));
		}
		return seat;
	}

	private static String name(JsonObject user) {
		return (text(user, "first_name") + " " + text(user, "last_name")).trim();
	}

	/** The ride as the caller sees it: each passenger with the rating the caller gave them. */
	private static JsonObject view(Call c, JsonObject ride, JsonObject caller) {
		JsonObject copy = ride.deepCopy();
		JsonArray ratings = c.server().array("taxi_ratings");
		for (JsonElement e : copy.getAsJsonArray("passengers")) {
			JsonObject p = e.getAsJsonObject();
			JsonObject rating = rating(ratings, ride, caller.get("id").getAsString(), p.get("user_id").getAsString());
			p.addProperty("rating", rating == null ? 0 : rating.get("rating").getAsDouble());
		}
		return copy;
	}

	private static JsonObject rating(JsonArray ratings, JsonObject ride, String from, String to) {
		for (JsonElement e : ratings) {
			JsonObject r = e.getAsJsonObject();
			if (r.get("ride_id").getAsLong() == ride.get("id").getAsLong() && r.get("from").getAsString().equals(from)
					&& r.get("user_id").getAsString().equals(to)) return r;
		}
		return null;
	}

	private static boolean open(JsonObject ride) {
		return ride.get("status").getAsInt() == 1 && ride.get("is_group").getAsInt() == 1;
	}

	private static boolean nearTime(JsonObject ride, JsonObject q) {
		return !q.has("time") || q.get("time").getAsLong() <= 0
				|| Math.abs(ride.get("time").getAsLong() - q.get("time").getAsLong()) <= NEAR_SECONDS;
	}

	/** Near the start point when both have one, else the same start address; any place when none is asked. */
	private static boolean nearPlace(JsonObject ride, JsonObject q) {
		if (q.has("lat") && q.has("lng") && ride.has("coordinates") && ride.get("coordinates").isJsonObject()) {
			JsonObject c = ride.getAsJsonObject("coordinates");
			return distance(q.get("lat").getAsDouble(), q.get("lng").getAsDouble(),
					c.get("from_lat").getAsDouble(), c.get("from_lng").getAsDouble()) <= NEAR_METRES;
		}
		String address = text(q, "address_from").trim();
		return address.isEmpty() || address.equalsIgnoreCase(text(ride, "address_from").trim());
	}

	private static boolean sameObject(JsonObject ride, JsonObject q) {
		String id = text(q, "object_id");
		if (id.isEmpty() || id.equals("0")) return true;
		return id.equals(text(ride, "object_id")) && text(q, "object_type").equals(text(ride, "object_type"));
	}

	private static boolean blank(JsonObject o, String key) {
		return text(o, key).trim().isEmpty();
	}

	private static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static JsonObject collection(JsonArray list) {
		JsonObject answer = new JsonObject();
		answer.add("collection", list);
		return answer;
	}

	private static double[] point(String text) {
		try {
			String[] parts = text.split(",");
			return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
		} catch (RuntimeException e) {
			throw new Fail(400, "A point is lat,lng");
		}
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** Google's encoded polyline of the points. */
	static String encode(double[]... points) {
		StringBuilder out = new StringBuilder();
		long lastLat = 0;
		long lastLng = 0;
		for (double[] p : points) {
			long lat = Math.round(p[0] * 1e5);
			long lng = Math.round(p[1] * 1e5);
			encode(lat - lastLat, out);
			encode(lng - lastLng, out);
			lastLat = lat;
			lastLng = lng;
		}
		return out.toString();
	}

	private static void encode(long value, StringBuilder out) {
		value = value < 0 ? ~(value << 1) : value << 1;
		while (value >= 0x20) {
			out.append((char) ((0x20 | (value & 0x1f)) + 63));
			value >>= 5;
		}
		out.append((char) (value + 63));
	}
}
