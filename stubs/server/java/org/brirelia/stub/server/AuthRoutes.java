package org.brirelia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.UUID;

import org.brirelia.stub.server.ForumServer.Fail;

/**
 * E-mail sign-in and sign-up. The app sends password = md5(password) and
 * secret = md5(prefix + email + md5(password)); a token issued here goes into "tokens"
 * (token -> user id) and is what Call.user() accepts in USER-AUTH.
 */
class AuthRoutes implements ForumServer.Area {
	static final String LOGIN_SECRET_PREFIX = "2event";
	static final String SIGN_UP_SECRET_PREFIX = "YOUR_SIGN_UP_SECRET";

	@Override
	public void routes(ForumServer.Router r) {
		r.post("auth/email", this::login);
		r.post("auth/email/register", this::register);
	}

	private Object login(Call c) {
		String email = c.text("email"), password = c.text("password");
		checkSecret(c, LOGIN_SECRET_PREFIX, email, password);
		JsonObject user = findByEmail(c.server().array("users"), email);
		if (user == null) throw new Fail(404, "User not found");
		if (!passwordMd5(user).equalsIgnoreCase(password)) throw new Fail(403, "Wrong password");
		return issueToken(c.server(), user);
	}

	private Object register(Call c) {
		String email = c.text("email"), password = c.text("password");
		checkSecret(c, SIGN_UP_SECRET_PREFIX, email, password);
		if (!password.matches("[0-9a-fA-F]{32}") || password.equalsIgnoreCase(ForumServer.md5("")))
			throw new Fail(400, "Invalid password");
		if (!email.matches("[^@\\s]+@[^@\\s]+")) throw new Fail(400, "Invalid email");
		JsonArray users = c.server().array("users");
		if (findByEmail(users, email) != null) throw new Fail(409, "User already exists");
		JsonObject user = new JsonObject();
		user.addProperty("id", ForumServer.nextId(users));
		user.addProperty("email", email);
		user.addProperty("password_md5", password.toLowerCase());
		user.addProperty("first_name", c.text("first_name"));
		user.addProperty("last_name", c.text("last_name"));
		users.add(user);
		return issueToken(c.server(), user);
	}

	private static void checkSecret(Call c, String prefix, String email, String password) {
		String secret = c.text("secret");
		if (email == null || password == null || secret == null
				|| !secret.equalsIgnoreCase(ForumServer.md5(prefix + email + password)))
			throw new Fail(400, "Secret not valid");
	}

	private static JsonObject findByEmail(JsonArray users, String email) {
		for (int i = 0; i < users.size(); i++) {
			JsonObject u = users.get(i).getAsJsonObject();
			if (u.has("email") && u.get("email").getAsString().equalsIgnoreCase(email.trim())) return u;
		}
		return null;
	}

	/** The data file gives "password" in plain text; users signed up here keep "password_md5". */
	private static String passwordMd5(JsonObject user) {
		if (user.has("password_md5")) return user.get("password_md5").getAsString();
		return user.has("password") ? ForumServer.md5(user.get("password").getAsString()) : "";
	}

	private static JsonObject issueToken(ForumServer server, JsonObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		server.object("tokens").add(token, user.get("id"));
		JsonObject reply = new JsonObject();
		reply.addProperty("token", token);
		reply.add("id", user.get("id"));
		return reply;
	}
}
