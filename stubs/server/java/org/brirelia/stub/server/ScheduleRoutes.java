package org.brirelia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.brirelia.stub.server.ForumServer.Fail;

/**
 * Schedule and surveys. "schedule": sessions {id, event_id, day_id, thread, sort, start_date,
 * end_date, title, description, address, video_url, presentation_url, background, speakers[]};
 * "schedule_favorites": {session_id, user_id}; "questions": {id, session_id, user_id, user_name,
 * question}; "polls": {id, event_id, name, multiple, answers[{id, name, description, image}]};
 * "poll_votes": {poll_id, answer_id, user_id}. Favourite marks, likes and counts are per caller.
 */
class ScheduleRoutes implements ForumServer.Area {

	@Override
	public void routes(ForumServer.Router r) {
		r.get("events/{event}/schedule", this::schedule);
		r.post("schedule/{session}/favorite", c -> favorite(c, true));
		r.delete("schedule/{session}/favorite", c -> favorite(c, false));
		r.get("schedule/{session}/favorites", this::favorites);
		r.get("schedule/{session}/questions", this::questions);
		r.post("schedule/{session}/questions", this::ask);
		r.get("events/{event}/polls", this::polls);
		r.get("events/{event}/polls/{poll}/answers", this::answers);
		r.post("events/{event}/polls/{poll}/answers", this::vote);
		r.post("events/{event}/polls/{poll}/answers/{answer}/like", c -> like(c, true));
		r.delete("events/{event}/polls/{poll}/answers/{answer}/like", c -> like(c, false));
	}

	private Object schedule(Call c) {
		JsonObject user = c.user();
		JsonArray result = new JsonArray();
		for (JsonElement e : c.server().array("schedule")) {
			JsonObject session = e.getAsJsonObject();
			if (!session.get("event_id").getAsString().equals(c.param("event"))) continue;
			JsonObject copy = session.deepCopy();
			copy.addProperty("favorite", isFavorite(c, session.get("id").getAsLong(), user) ? 1 : 0);
			result.add(copy);
		}
		return result;
	}

	private Object favorite(Call c, boolean add) {
		JsonObject user = c.user();
		long session = session(c).get("id").getAsLong();
		JsonArray list = c.server().array("schedule_favorites");
		boolean was = isFavorite(c, session, user);
		if (add && !was) {
			JsonObject mark = new JsonObject();
			mark.addProperty("session_id", session);
			mark.add("user_id", user.get("id"));
			list.add(mark);
		} else if (!add && was) {
			for (int i = list.size() - 1; i >= 0; i--) {
				JsonObject mark = list.get(i).getAsJsonObject();
				if (mark.get("session_id").getAsLong() == session && mark.get("user_id").equals(user.get("id"))) list.remove(i);
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("session_id", session);
		reply.addProperty("favorite", add ? 1 : 0);
		reply.addProperty("count", favoriteUsers(c, session).size());
		return reply;
	}

	/** The users who favourited the session, in the form of the app's visitor rows. */
	private Object favorites(Call c) {
		c.user();
		JsonArray result = new JsonArray();
		for (JsonObject u : favoriteUsers(c, session(c).get("id").getAsLong())) {
			JsonObject row = new JsonObject();
			row.add("id", u.get("id"));
			row.add("user_id", u.get("id"));
			row.addProperty("name", text(u, "first_name") + " " + text(u, "last_name"));
			row.addProperty("avatar_url", text(u, "avatar_url"));
			row.addProperty("company", text(u, "company"));
			row.addProperty("position", text(u, "position"));
			result.add(row);
		}
		return result;
	}

	private Object questions(Call c) {
		c.user();
		long session = session(c).get("id").getAsLong();
		JsonArray result = new JsonArray();
		for (JsonElement e : c.server().array("questions"))
			if (e.getAsJsonObject().get("session_id").getAsLong() == session) result.add(e);
		return result;
	}

	private Object ask(Call c) {
		JsonObject user = c.user();
		long session = session(c).get("id").getAsLong();
		String text = c.text("question");
		if (text == null || text.trim().isEmpty()) throw new Fail(400, "Question is empty");
		JsonArray list = c.server().array("questions");
		JsonObject q = new JsonObject();
		q.addProperty("id", ForumServer.nextId(list));
		q.addProperty("session_id", session);
		q.add("user_id", user.get("id"));
		q.addProperty("user_name", (text(user, "first_name") + " " + text(user, "last_name")).trim());
		q.addProperty("question", text.trim());
		list.add(q);
		return q;
	}

	private Object polls(Call c) {
		JsonObject user = c.user();
		JsonArray result = new JsonArray();
		for (JsonElement e : c.server().array("polls")) {
			JsonObject poll = e.getAsJsonObject();
			if (!poll.get("event_id").getAsString().equals(c.param("event"))) continue;
			JsonObject row = new JsonObject();
			for (String key : new String[]{"id", "event_id", "name", "multiple"}) row.add(key, poll.get(key));
			row.addProperty("liked", !choices(c, poll.get("id").getAsLong(), user).isEmpty());
			result.add(row);
		}
		return result;
	}

	private Object answers(Call c) {
		return counted(c, poll(c), c.user());
	}

	/** One vote per user and poll: option_id, or the options when the poll allows several. */
	private Object vote(Call c) {
		JsonObject user = c.user();
		JsonObject poll = poll(c);
		long pollId = poll.get("id").getAsLong();
		if (!choices(c, pollId, user).isEmpty()) throw new Fail(400, "You already voted");
		Set<Long> chosen = new LinkedHashSet<>();
		JsonElement options = c.body().get("options");
		if (options != null && options.isJsonArray())
			for (JsonElement o : options.getAsJsonArray()) chosen.add(o.getAsLong());
		String single = c.text("option_id");
		if (chosen.isEmpty() && single != null && Long.parseLong(single) != 0) chosen.add(Long.parseLong(single));
		if (chosen.isEmpty()) throw new Fail(400, "No answer chosen");
		if (chosen.size() > 1 && !(poll.has("multiple") && poll.get("multiple").getAsBoolean()))
			throw new Fail(400, "This poll takes one answer");
		for (long id : chosen)
			if (ForumServer.find(poll.getAsJsonArray("answers"), "id", id) == null) throw new Fail(400, "Unknown answer " + id);
		JsonArray votes = c.server().array("poll_votes");
		for (long id : chosen) {
			JsonObject v = new JsonObject();
			v.addProperty("poll_id", pollId);
			v.addProperty("answer_id", id);
			v.add("user_id", user.get("id"));
			votes.add(v);
		}
		return counted(c, poll, user);
	}

	/** A picture poll's like: one per user unless the poll allows several; DELETE takes it back. */
	private Object like(Call c, boolean add) {
		JsonObject user = c.user();
		JsonObject poll = poll(c);
		long pollId = poll.get("id").getAsLong(), answer = c.id("answer");
		if (ForumServer.find(poll.getAsJsonArray("answers"), "id", answer) == null) throw new Fail(404, "Answer not found");
		Set<Long> mine = choices(c, pollId, user);
		JsonArray votes = c.server().array("poll_votes");
		if (add && !mine.contains(answer)) {
			if (!mine.isEmpty() && !(poll.has("multiple") && poll.get("multiple").getAsBoolean()))
				throw new Fail(400, "You already voted");
			JsonObject v = new JsonObject();
			v.addProperty("poll_id", pollId);
			v.addProperty("answer_id", answer);
			v.add("user_id", user.get("id"));
			votes.add(v);
		} else if (!add) {
			for (int i = votes.size() - 1; i >= 0; i--) {
				JsonObject v = votes.get(i).getAsJsonObject();
				if (v.get("poll_id").getAsLong() == pollId && v.get("answer_id").getAsLong() == answer
						&& v.get("user_id").equals(user.get("id"))) votes.remove(i);
			}
		}
		return ForumServer.find(counted(c, poll, user), "id", answer);
	}

	private static JsonArray counted(Call c, JsonObject poll, JsonObject user) {
		long pollId = poll.get("id").getAsLong();
		Set<Long> mine = choices(c, pollId, user);
		JsonArray result = new JsonArray();
		for (JsonElement e : poll.getAsJsonArray("answers")) {
			JsonObject a = e.getAsJsonObject().deepCopy();
			long id = a.get("id").getAsLong();
			int likes = 0;
			for (JsonElement v : c.server().array("poll_votes")) {
				JsonObject vote = v.getAsJsonObject();
				if (vote.get("poll_id").getAsLong() == pollId && vote.get("answer_id").getAsLong() == id) likes++;
			}
			a.addProperty("likes", likes);
			a.addProperty("liked", mine.contains(id));
			result.add(a);
		}
		return result;
	}

	private static Set<Long> choices(Call c, long pollId, JsonObject user) {
		Set<Long> mine = new LinkedHashSet<>();
		for (JsonElement v : c.server().array("poll_votes")) {
			JsonObject vote = v.getAsJsonObject();
			if (vote.get("poll_id").getAsLong() == pollId && vote.get("user_id").equals(user.get("id")))
				mine.add(vote.get("answer_id").getAsLong());
		}
		return mine;
	}

	private static JsonObject session(Call c) {
		JsonObject session = ForumServer.find(c.server().array("schedule"), "id", c.id("session"));
		if (session == null) throw new Fail(404, "Session not found");
		return session;
	}

	private static JsonObject poll(Call c) {
		JsonObject poll = ForumServer.find(c.server().array("polls"), "id", c.id("poll"));
		if (poll == null || !poll.get("event_id").getAsString().equals(c.param("event"))) throw new Fail(404, "Poll not found");
		return poll;
	}

	private static boolean isFavorite(Call c, long session, JsonObject user) {
		for (JsonElement e : c.server().array("schedule_favorites")) {
			JsonObject mark = e.getAsJsonObject();
			if (mark.get("session_id").getAsLong() == session && mark.get("user_id").equals(user.get("id"))) return true;
		}
		return false;
	}

	private static List<JsonObject> favoriteUsers(Call c, long session) {
		List<JsonObject> users = new ArrayList<>();
		for (JsonElement e : c.server().array("schedule_favorites")) {
			JsonObject mark = e.getAsJsonObject();
			if (mark.get("session_id").getAsLong() != session) continue;
			JsonObject u = ForumServer.find(c.server().array("users"), "id", mark.get("user_id").getAsString());
			if (u != null) users.add(u);
		}
		return users;
	}

	private static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}
}
