package org.brirelia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.brirelia.stub.server.ForumServer.Fail;

/**
 * Meetings between visitors, kept once in "meetings" for both users: {id, owner_id, user_id (the
 * invited user), timeStart, timeEnd (epoch seconds), msg, where, where_type, status (2 waiting,
 * 1 accepted, 0 rejected), event_id, lat, lng, geo (owner shares GPS), invited_geo, table_num}.
 * A time plan lists a user's meetings as seen by the caller; an invite is refused when either user
 * already has a meeting (not rejected) overlapping its time; only the invited user answers it.
 */
class MeetingRoutes implements ForumServer.Area {
	static final int REJECTED = 0, ACCEPTED = 1, WAITING = 2, BUSY = 4, BUSY_WITH_CALLER = 5;

	@Override
	public void routes(ForumServer.Router r) {
		r.post("meetings/timeplan", this::timePlan);
		r.post("meetings/invite", this::invite);
		r.post("meetings/response", this::response);
	}

	/**
	 * Own meetings in full, or another user's (user_id) busy times: status 5 for a meeting with the
	 * caller, 4 for any other. A range is applied when timeEnd is not 0.
	 */
	private Object timePlan(Call c) {
		JsonObject me = c.user();
		String myId = me.get("id").getAsString();
		String userId = c.text("user_id");
		boolean own = userId == null || userId.equals(myId);
		if (!own && ForumServer.find(c.server().array("users"), "id", userId) == null)
			throw new Fail(404, "User not found");
		String whose = own ? myId : userId;
		long from = number(c, "timeStart"), to = number(c, "timeEnd");
		JsonArray nodes = new JsonArray();
		for (JsonElement e : c.server().array("meetings")) {
			JsonObject m = e.getAsJsonObject();
			if (!involves(m, whose)) continue;
			long start = m.get("timeStart").getAsLong();
			if (to != 0 && (start < from || start > to)) continue;
			if (own) {
				nodes.add(node(c.server(), m, myId));
			} else if (status(m) != REJECTED) {
				JsonObject busy = new JsonObject();
				busy.add("request_id", m.get("id"));
				busy.add("timeStart", m.get("timeStart"));
				busy.add("timeEnd", m.get("timeEnd"));
				busy.addProperty("status", involves(m, myId) ? BUSY_WITH_CALLER : BUSY);
				nodes.add(busy);
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("nodes", nodes);
		return reply;
	}

	private Object invite(Call c) {
		JsonObject me = c.user();
		String myId = me.get("id").getAsString();
		String userId = c.text("user_id");
		if (userId == null || ForumServer.find(c.server().array("users"), "id", userId) == null)
			throw new Fail(404, "User not found");
		if (userId.equals(myId)) throw new Fail(400, "Can't invite yourself");
		long start = number(c, "timeStart"), end = number(c, "timeEnd");
		if (start <= 0 || end <= start) throw new Fail(400, "Invalid time");
		JsonArray meetings = c.server().array("meetings");
		for (JsonElement e : meetings) {
			JsonObject m = e.getAsJsonObject();
			if (status(m) != REJECTED && (involves(m, myId) || involves(m, userId))
					&& m.get("timeStart").getAsLong() < end && m.get("timeEnd").getAsLong() > start)
				throw new Fail(409, "User is busy");
		}
		JsonObject m = new JsonObject();
		m.addProperty("id", ForumServer.nextId(meetings));
		m.addProperty("owner_id", Long.parseLong(myId));
		m.addProperty("user_id", Long.parseLong(userId));
		m.addProperty("timeStart", start);
		m.addProperty("timeEnd", end);
		for (String key : new String[]{"msg", "where"}) {
			if (c.text(key) != null) m.addProperty(key, c.text(key));
		}
		m.addProperty("where_type", number(c, "where_type"));
		m.addProperty("event_id", number(c, "event_id"));
		m.addProperty("lat", c.body().has("lat") ? c.body().get("lat").getAsDouble() : 0);
		m.addProperty("lng", c.body().has("lng") ? c.body().get("lng").getAsDouble() : 0);
		m.addProperty("geo", number(c, "geo"));
		m.addProperty("invited_geo", 0);
		m.addProperty("status", WAITING);
		meetings.add(m);
		return node(c.server(), m, myId);
	}

	/** response 1 accepts, 0 rejects; only a waiting invite to the caller can be answered. */
	private Object response(Call c) {
		JsonObject me = c.user();
		JsonObject m = ForumServer.find(c.server().array("meetings"), "id", c.text("request_id"));
		if (m == null) throw new Fail(404, "Meeting not found");
		if (!m.get("user_id").getAsString().equals(me.get("id").getAsString()))
			throw new Fail(403, "Not invited to this meeting");
		if (status(m) != WAITING) throw new Fail(409, "Already answered");
		String response = c.text("response");
		if (!"1".equals(response) && !"0".equals(response)) throw new Fail(400, "Invalid response");
		m.addProperty("status", "1".equals(response) ? ACCEPTED : REJECTED);
		if (c.text("msg") != null && !c.text("msg").isEmpty()) m.addProperty("response_msg", c.text("msg"));
		return node(c.server(), m, me.get("id").getAsString());
	}

	/** The meeting as the app's MeetingVO.API reads it, from the side of user "me". */
	private static JsonObject node(ForumServer server, JsonObject m, String me) {
		boolean owner = m.get("owner_id").getAsString().equals(me);
		JsonObject other = ForumServer.find(server.array("users"), "id", m.get(owner ? "user_id" : "owner_id").getAsString());
		JsonObject n = new JsonObject();
		n.add("request_id", m.get("id"));
		n.add("user_id", m.get(owner ? "user_id" : "owner_id"));
		for (String key : new String[]{"first_name", "last_name", "avatar_url", "company", "position", "phone"}) {
			if (other != null && other.has(key) && !other.get(key).isJsonNull()) n.add(key, other.get(key));
		}
		for (String key : new String[]{"where", "where_type", "timeStart", "timeEnd", "status", "event_id", "table_num",
				"geo", "invited_geo", "lat", "lng"}) {
			if (m.has(key)) n.add(key, m.get(key));
		}
		if (m.has("msg")) n.add("request_msg", m.get("msg"));
		n.addProperty("is_owner", owner);
		return n;
	}

	private static boolean involves(JsonObject m, String userId) {
		return m.get("owner_id").getAsString().equals(userId) || m.get("user_id").getAsString().equals(userId);
	}

	private static int status(JsonObject m) {
		return m.has("status") ? m.get("status").getAsInt() : WAITING;
	}

	private static long number(Call c, String key) {
		try {
			return c.text(key) == null ? 0 : (long) Double.parseDouble(c.text(key));
		} catch (NumberFormatException e) {
			throw new Fail(400, "Invalid " + key);
		}
	}
}
