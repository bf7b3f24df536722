package org.brirelia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

import org.brirelia.stub.server.ForumServer.Fail;

/**
 * News (likes, views, comments), companies of an event, members, friends and profile tags.
 * Data: "news" [{id, title, text, image, created_at, views, likes: [{user_id, like_type 1|2}],
 * comments: [{id, user_id, text, created_at}]}]; "event_companies" [{id, event_id, name, description,
 * image}]; "members" [user ids]; a user's "friends" [user ids]; "tags" {"business"|
 * "countries"|"hobby": [names]}. Counts are worked out from the stored entries on each call.
 */
class NewsRoutes implements ForumServer.Area {

	@Override
	public void routes(ForumServer.Router r) {
		r.get("news", this::newsList);
		r.post("news/{id}/view", this::view);
		r.post("news/{id}/like", this::like);
		r.delete("news/{id}/like", this::unlike);
		r.get("news/{id}/comments", this::comments);
		r.post("news/{id}/comments", this::comment);
		r.delete("news/{id}/comments/{comment}", this::deleteComment);
		r.get("events/{id}/companies", this::companies);
		r.get("members", this::members);
		r.get("users/friends", this::friends);
		r.get("tags/{kind}", this::tags);
	}

	private Object newsList(Call c) {
		JsonObject user = c.user();
		JsonArray out = new JsonArray();
		for (JsonElement e : c.server().array("news")) out.add(newsOut(e.getAsJsonObject(), user));
		return out;
	}

	private Object view(Call c) {
		c.user();
		JsonObject news = news(c);
		news.addProperty("views", count(news, "views") + 1);
		JsonObject out = new JsonObject();
		out.addProperty("count_view", count(news, "views"));
		return out;
	}

	private Object like(Call c) {
		JsonObject user = c.user();
		JsonObject news = news(c);
		String type = c.text("like_type");
		if (!"1".equals(type) && !"2".equals(type)) throw new Fail(400, "Invalid like_type");
		removeLike(news, user);
		JsonObject like = new JsonObject();
		like.add("user_id", user.get("id"));
		like.addProperty("like_type", Integer.parseInt(type));
		list(news, "likes").add(like);
		return likesOut(news, user);
	}

	private Object unlike(Call c) {
		JsonObject user = c.user();
		JsonObject news = news(c);
		if (!removeLike(news, user)) throw new Fail(404, "Like not found");
		return likesOut(news, user);
	}

	private Object comments(Call c) {
		c.user();
		JsonArray out = new JsonArray();
		for (JsonElement e : list(news(c), "comments")) out.add(commentOut(c.server(), e.getAsJsonObject()));
		return out;
	}

	private Object comment(Call c) {
		JsonObject user = c.user();
		JsonObject news = news(c);
		String text = c.text("text");
		if (text == null || text.trim().isEmpty()) throw new Fail(400, "Comment is empty");
		JsonArray comments = list(news, "comments");
		JsonObject comment = new JsonObject();
		comment.addProperty("id", ForumServer.nextId(allComments(c.server())));
		comment.add("user_id", user.get("id"));
		comment.addProperty("text", text);
		comment.addProperty("created_at", System.currentTimeMillis() / 1000);
		comments.add(comment);
		return commentOut(c.server(), comment);
	}

	private Object deleteComment(Call c) {
		JsonObject user = c.user();
		JsonArray comments = list(news(c), "comments");
		JsonObject comment = ForumServer.find(comments, "id", c.id("comment"));
		if (comment == null) throw new Fail(404, "Comment not found");
		if (!comment.get("user_id").getAsString().equals(user.get("id").getAsString()))
			throw new Fail(403, "Not your comment");
		comments.remove(comment);
		return new JsonObject();
	}

	private Object companies(Call c) {
		c.user();
		long eventId = c.id("id");
		JsonArray out = new JsonArray();
		for (JsonElement e : c.server().array("event_companies")) {
			JsonObject company = e.getAsJsonObject().deepCopy();
			if (company.has("event_id") && company.get("event_id").getAsLong() == eventId) {
				company.remove("event_id");
				out.add(company);
			}
		}
		return out;
	}

	private Object members(Call c) {
		c.user();
		return profiles(c.server(), c.server().array("members"));
	}

	private Object friends(Call c) {
		JsonObject user = c.user();
		JsonElement ids = user.get("friends");
		return profiles(c.server(), ids != null && ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray());
	}

	private Object tags(Call c) {
		c.user();
		JsonElement names = c.server().object("tags").get(c.param("kind"));
		if (names == null || !names.isJsonArray()) throw new Fail(404, "Unknown tags");
		JsonArray out = new JsonArray();
		for (JsonElement name : names.getAsJsonArray()) {
			JsonObject tag = new JsonObject();
			tag.add("name", name);
			out.add(tag);
		}
		return out;
	}

	// ---- helpers ----

	private static JsonObject news(Call c) {
		JsonObject news = ForumServer.find(c.server().array("news"), "id", c.id("id"));
		if (news == null) throw new Fail(404, "News not found");
		return news;
	}

	private static JsonArray list(JsonObject o, String key) {
		if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
		return o.getAsJsonArray(key);
	}

	private static int count(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsInt() : 0;
	}

	private static boolean removeLike(JsonObject news, JsonObject user) {
		for (Iterator<JsonElement> it = list(news, "likes").iterator(); it.hasNext(); ) {
			if (it.next().getAsJsonObject().get("user_id").getAsString().equals(user.get("id").getAsString())) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	private static JsonArray allComments(ForumServer server) {
		JsonArray all = new JsonArray();
		for (JsonElement e : server.array("news")) all.addAll(list(e.getAsJsonObject(), "comments"));
		return all;
	}

	private static JsonObject newsOut(JsonObject news, JsonObject user) {
		JsonObject out = new JsonObject();
		for (String key : new String[]{"id", "title", "text", "image", "created_at"})
			if (news.has(key)) out.add(key, news.get(key));
		out.addProperty("count_view", count(news, "views"));
		out.addProperty("count_comments", list(news, "comments").size());
		out.add("likes", likesOut(news, user));
		return out;
	}

	private static JsonObject likesOut(JsonObject news, JsonObject user) {
		int likes = 0, dislikes = 0, mine = 0;
		for (JsonElement e : list(news, "likes")) {
			JsonObject like = e.getAsJsonObject();
			int type = like.get("like_type").getAsInt();
			if (type == 1) likes++;
			if (type == 2) dislikes++;
			if (like.get("user_id").getAsString().equals(user.get("id").getAsString())) mine = type;
		}
		JsonObject out = new JsonObject();
		out.addProperty("count_likes", likes);
		out.addProperty("count_dislikes", dislikes);
		out.addProperty("my_like_type", mine);
		return out;
	}

	private static JsonObject commentOut(ForumServer server, JsonObject comment) {
		JsonObject out = comment.deepCopy();
		JsonObject author = ForumServer.find(server.array("users"), "id", comment.get("user_id").getAsString());
		if (author != null) {
			out.addProperty("user_name", (str(author, "first_name") + " " + str(author, "last_name")).trim());
			out.addProperty("user_avatar", str(author, "avatar_url"));
		}
		return out;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/** The users with these ids, without their passwords and events (the lists read neither), in the order given. */
	private static JsonArray profiles(ForumServer server, JsonArray ids) {
		JsonArray out = new JsonArray();
		for (JsonElement id : ids) {
			JsonObject user = ForumServer.find(server.array("users"), "id", id.getAsString());
			if (user != null) out.add(ProfileRoutes.publicFields(user));
		}
		return out;
	}
}
