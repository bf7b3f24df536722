package org.brirelia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.brirelia.stub.server.ForumServer.Fail;

/**
 * Chats. "chat_groups" [{id, name, image, user_ids:[…], new_messages}] (a group without user_ids is
 * everyone's); "company_messages" [{id, company_id, chat_id, user_id, username, message}];
 * "private_messages" [{id, from, to, username, message, delivered}] — chats/private hands each
 * message to its receiver once (the XmmpService channel).
 */
class ChatRoutes implements ForumServer.Area {

	@Override
	public void routes(ForumServer.Router r) {
		r.get("chats/groups", this::groups);
		r.get("companies/{company}/chats/{chat}/messages", this::companyMessages);
		r.post("companies/chats/messages", this::sendCompany);
		r.get("chats/private", this::inbox);
		r.get("chats/private/{id}/messages", this::privateMessages);
		r.post("chats/private/{id}/messages", this::sendPrivate);
	}

	private Object groups(Call c) {
		long me = c.user().get("id").getAsLong();
		JsonArray out = new JsonArray();
		for (JsonElement e : c.server().array("chat_groups")) {
			JsonObject g = e.getAsJsonObject();
			if (!g.has("user_ids") || g.getAsJsonArray("user_ids").contains(new JsonPrimitive(me))) out.add(g);
		}
		JsonObject result = new JsonObject();
		result.add("groups", out);
		return result;
	}

	private Object companyMessages(Call c) {
		c.user();
		JsonArray out = new JsonArray();
		for (JsonElement e : c.server().array("company_messages")) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("company_id").getAsString().equals(c.param("company")) && m.get("chat_id").getAsLong() == c.id("chat")) out.add(m);
		}
		return out;
	}

	private Object sendCompany(Call c) {
		JsonObject user = c.user();
		String text = c.text("message");
		if (text == null || text.trim().isEmpty()) throw new Fail(400, "Empty message");
		JsonArray list = c.server().array("company_messages");
		JsonObject m = message(list, user, text);
		m.addProperty("company_id", c.text("company_id"));
		m.addProperty("chat_id", c.body().get("chat_id").getAsInt());
		return m;
	}

	private Object inbox(Call c) {
		long me = c.user().get("id").getAsLong();
		JsonArray out = new JsonArray();
		for (JsonElement e : c.server().array("private_messages")) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("to").getAsLong() == me && !m.get("delivered").getAsBoolean()) {
				m.addProperty("delivered", true);
				JsonObject copy = m.deepCopy();
				copy.add("user_id", m.get("from"));
				out.add(copy);
			}
		}
		return out;
	}

	private Object privateMessages(Call c) {
		long me = c.user().get("id").getAsLong();
		long other = c.id("id");
		JsonArray out = new JsonArray();
		for (JsonElement e : c.server().array("private_messages")) {
			JsonObject m = e.getAsJsonObject();
			long from = m.get("from").getAsLong(), to = m.get("to").getAsLong();
			if (from == me && to == other || from == other && to == me) out.add(m);
		}
		return out;
	}

	private Object sendPrivate(Call c) {
		JsonObject user = c.user();
		long to = c.id("id");
		if (ForumServer.find(c.server().array("users"), "id", to) == null) throw new Fail(404, "User not found");
		String text = c.text("message");
		if (text == null || text.trim().isEmpty()) throw new Fail(400, "Empty message");
		JsonObject m = message(c.server().array("private_messages"), user, text);
		m.add("from", m.remove("user_id"));
		m.addProperty("to", to);
		m.addProperty("delivered", false);
		return m;
	}

	private static JsonObject message(JsonArray list, JsonObject user, String text) {
		JsonObject m = new JsonObject();
		m.addProperty("id", ForumServer.nextId(list));
		m.add("user_id", user.get("id"));
		m.addProperty("username", user.get("first_name").getAsString() + " " + user.get("last_name").getAsString());
		m.addProperty("message", text);
		list.add(m);
		return m;
	}
}
