package org.brirelia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.UUID;

import org.brirelia.stub.server.ForumServer.Fail;

/**
 * E-mail sign-in and sign-up, social sign-in, the company code and the ban check. The app sends password = md5(password) and
 * secret = md5(prefix + email + md5(password)); a token issued here goes into "tokens"
 * (token -> user id) and is what Call.user() accepts in USER-AUTH.
 */
class AuthRoutes implements ForumServer.Area {
	static final String LOGIN_SECRET_PREFIX = "2event";
	static final String SIGN_UP_SECRET_PREFIX = "YOUR_SIGN_UP_SECRET";
	static final String SOCIAL_SECRET_PREFIX = "brirelia";
	static final String COMPANY_CODE_PREFIX = "2event_";
	/** The user's key per social network (LoginType: 1 Facebook, 2 VK, 3 Google+). */
	static final String[] SOCIAL_KEYS = {null, "facebook_id", "vk_id", "gplus_id"};

	@Override
	public void routes(ForumServer.Router r) {
		r.post("auth/email", this::login);
		r.post("auth/email/register", this::register);
		r.post("auth/social", this::social);
		r.post("companies/code", this::companyCode);
		r.get("users/banned", this::banned);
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

	/** Signs in the user the network's id belongs to; a first sign-in makes the user. */
	private Object social(Call c) {
		String socialId = c.text("social_id"), network = c.text("social_network_id");
		int net = network == null || !network.matches("[123]") ? 0 : Integer.parseInt(network);
		if (socialId == null || socialId.isEmpty() || net == 0
				|| !ForumServer.md5(SOCIAL_SECRET_PREFIX + socialId + net).equalsIgnoreCase(String.valueOf(c.text("secret"))))
			throw new Fail(400, "Secret not valid");
		JsonArray users = c.server().array("users");
		JsonObject user = ForumServer.find(users, SOCIAL_KEYS[net], socialId);
		if (user == null) {
			user = new JsonObject();
			user.addProperty("id", ForumServer.nextId(users));
			user.addProperty(SOCIAL_KEYS[net], socialId);
			users.add(user);
		}
		return issueToken(c.server(), user);
	}

	/** password = md5("2event_" + company id + "_" + code); the user joins the company. */
	private Object companyCode(Call c) {
		JsonObject user = c.user();
		JsonObject company = ForumServer.find(c.server().array("companies"), "id", String.valueOf(c.text("id")));
		if (company == null) throw new Fail(404, "Company not found");
		String code = ForumServer.md5(COMPANY_CODE_PREFIX + company.get("id").getAsString() + "_" + company.get("code").getAsString());
		if (!code.equalsIgnoreCase(String.valueOf(c.text("password")))) throw new Fail(403, "Invalid code");
		user.add("company_id", company.get("id"));
		JsonObject reply = new JsonObject();
		reply.add("id", company.get("id"));
		reply.add("name", company.get("name"));
		return reply;
	}

	/** status 1: the user may go on; 0: banned. */
	private Object banned(Call c) {
		JsonObject user = c.user();
		JsonObject reply = new JsonObject();
		reply.addProperty("status", user.has("banned") && user.get("banned").getAsBoolean() ? 0 : 1);
		return reply;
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
