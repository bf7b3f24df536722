package org.brirelia.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app's own server (api2.eventhub.example, api2.app.example): serves the REST
 * paths under /api/v3/ over http (port 80) and https (port 443) of the address in the system
 * property stub.server.ip, keeping the data of a JSON file in memory. Each app area adds its
 * routes in its own {@link Area} class, registered with one line in {@link #AREAS}.
 */
public class ForumServer {

	/** One line per area. */
	static final Area[] AREAS = {
			new AuthRoutes(),
			new PushRoutes(),
			new EventRoutes(),
			new MeetingRoutes(),
			new ProfileRoutes(),
			new DetailsRoutes(),
			new ScheduleRoutes(),
			new NewsRoutes(),
	};

	public interface Area {
		void routes(Router router);
	}

	static final String PREFIX = "/api/v3/";
	private static final String STORE_PASS = "forumstub";
	private static final String ALIAS = "forum";

	private final JsonObject data;
	private final Router router = new Router();
	private HttpServer http;
	private HttpsServer https;

	ForumServer(JsonObject data) {
		this.data = data;
		for (Area area : AREAS) area.routes(router);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: ForumServer <data.json>");
			System.exit(2);
		}
		start(new File(args[0]));
		System.out.println("ForumServer: http://" + ip() + PREFIX + " and https://" + ip() + PREFIX
				+ " (certificate " + keystore() + ")");
	}

	public static ForumServer start(File data) throws IOException {
		try (InputStream in = new FileInputStream(data)) {
			return start(in);
		}
	}

	/** Starts serving the given data; this JVM trusts the server's certificate from then on. */
	public static ForumServer start(InputStream data) throws IOException {
		JsonElement root = new JsonParser().parse(new InputStreamReader(data, StandardCharsets.UTF_8));
		ForumServer server = new ForumServer(root.isJsonObject() ? root.getAsJsonObject() : new JsonObject());
		server.listen();
		trust();
		return server;
	}

	public void stop() {
		if (http != null) http.stop(0);
		if (https != null) https.stop(0);
	}

	/** The data in memory, as the routes change it. Read it under synchronized(data()). */
	public JsonObject data() {
		return data;
	}

	private void listen() throws IOException {
		InetAddress ip = InetAddress.getByName(ip());
		try {
			http = HttpServer.create(new InetSocketAddress(ip, 80), 0);
			https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
			SSLContext ssl = SSLContext.getInstance("TLS");
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(loadKeystore(), STORE_PASS.toCharArray());
			ssl.init(kmf.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		} catch (IOException e) {
			stop();
			throw e;
		} catch (Exception e) {
			stop();
			throw new IOException(e);
		}
		http.createContext("/", this::handle);
		https.createContext("/", this::handle);
		http.start();
		https.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status;
		JsonElement reply;
		try {
			String path = exchange.getRequestURI().getRawPath();
			if (!path.startsWith(PREFIX)) throw new Fail(404, "Not found");
			Call call = new Call(this, exchange, readAll(exchange.getRequestBody()));
			synchronized (data) {
				reply = router.dispatch(exchange.getRequestMethod(), path.substring(PREFIX.length()), call);
			}
			status = 200;
		} catch (Fail f) {
			status = f.status;
			reply = error(f.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			reply = error(String.valueOf(e));
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The app's error body: {"error":{"comment":"..."}}. */
	private static JsonObject error(String comment) {
		JsonObject detail = new JsonObject();
		detail.addProperty("comment", comment);
		JsonObject body = new JsonObject();
		body.add("error", detail);
		return body;
	}

	// ---- data helpers for the routes (call them while the request holds the data lock) ----

	/** The top-level array under key, made empty when the data file has none. */
	public JsonArray array(String key) {
		if (!data.has(key) || !data.get(key).isJsonArray()) data.add(key, new JsonArray());
		return data.getAsJsonArray(key);
	}

	/** The top-level object under key, made empty when the data file has none. */
	public JsonObject object(String key) {
		if (!data.has(key) || !data.get(key).isJsonObject()) data.add(key, new JsonObject());
		return data.getAsJsonObject(key);
	}

	/** The first element of list whose field key has the value's text, or null. */
	public static JsonObject find(JsonArray list, String key, Object value) {
		for (JsonElement e : list) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(String.valueOf(value)))
				return o;
		}
		return null;
	}

	/** One more than the largest "id" in list. */
	public static long nextId(JsonArray list) {
		long max = 0;
		for (JsonElement e : list) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("id")) max = Math.max(max, o.get("id").getAsLong());
		}
		return max + 1;
	}

	public static JsonElement json(Object value) {
		return value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value);
	}

	/** Lower-case hex MD5 of the UTF-8 text, 32 characters. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	// ---- address and certificate ----

	static String ip() {
		return System.getProperty("stub.server.ip", "127.0.0.1");
	}

	/** The keystore with the server's key and certificate; made once with keytool, kept in the temp dir. */
	static File keystore() {
		return new File(System.getProperty("stub.server.keystore",
				new File(System.getProperty("java.io.tmpdir"), "forum-stub-server.p12").getPath()));
	}

	private static KeyStore keyStore;

	private static synchronized KeyStore loadKeystore() throws Exception {
		if (keyStore != null) return keyStore;
		File file = keystore();
		if (!file.isFile()) makeKeystore(file);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			ks.load(in, STORE_PASS.toCharArray());
		}
		return keyStore = ks;
	}

	/** Made beside the file and linked into place, so JVMs starting at once all use the first one. */
	private static void makeKeystore(File file) throws Exception {
		File tmp = File.createTempFile("forum-stub-server", ".p12", file.getAbsoluteFile().getParentFile());
		tmp.delete();
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "3650", "-dname", "CN=api2.eventhub.example",
				"-ext", "SAN=dns:api2.eventhub.example,dns:api2.app.example",
				"-storetype", "PKCS12", "-keystore", tmp.getPath(),
				"-storepass", STORE_PASS, "-keypass", STORE_PASS)
				.redirectErrorStream(true).start();
		String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
		try {
			Files.createLink(file.toPath(), tmp.toPath());
		} catch (FileAlreadyExistsException ignored) {
			// another JVM made it first
		} finally {
			tmp.delete();
		}
	}

	/**
	 * Makes this JVM's https clients (HttpsURLConnection, and anything using the default
	 * SSLContext) trust the server's certificate; its names match the app's hosts.
	 */
	public static void trust() throws IOException {
		try {
			Certificate cert = loadKeystore().getCertificate(ALIAS);
			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			trusted.load(null, null);
			trusted.setCertificateEntry(ALIAS, cert);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trusted);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(null, tmf.getTrustManagers(), null);
			SSLContext.setDefault(ssl);
			HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	// ---- routing ----

	/** A route's answer; the app reads the comment of the error body. */
	public static class Fail extends RuntimeException {
		final int status;

		public Fail(int status, String comment) {
			super(comment);
			this.status = status;
		}
	}

	public interface Handler {
		Object handle(Call call);
	}

	/** Routes by method and path under /api/v3/; "{name}" matches one segment; literal segments win. */
	public static class Router {
		private final List<String[]> patterns = new ArrayList<>();
		private final List<Handler> handlers = new ArrayList<>();

		public void get(String path, Handler h) { add("GET", path, h); }
		public void post(String path, Handler h) { add("POST", path, h); }
		public void put(String path, Handler h) { add("PUT", path, h); }
		public void delete(String path, Handler h) { add("DELETE", path, h); }

		private void add(String method, String path, Handler h) {
			patterns.add((method + "/" + trim(path)).split("/"));
			handlers.add(h);
		}

		private static String trim(String path) {
			while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
			while (path.startsWith("/")) path = path.substring(1);
			return path;
		}

		JsonElement dispatch(String method, String path, Call call) {
			String[] parts = (method + "/" + trim(path)).split("/");
			int best = -1, bestScore = -1;
			boolean pathKnown = false;
			for (int i = 0; i < patterns.size(); i++) {
				String[] p = patterns.get(i);
				if (p.length != parts.length) continue;
				int score = 0;
				boolean match = true;
				for (int j = 1; j < p.length && match; j++) {
					if (p[j].startsWith("{")) continue;
					match = p[j].equals(parts[j]);
					score++;
				}
				if (!match) continue;
				pathKnown = true;
				if (p[0].equals(parts[0]) && score > bestScore) {
					best = i;
					bestScore = score;
				}
			}
			if (best < 0) throw pathKnown ? new Fail(405, "Method not allowed") : new Fail(404, "Not found");
			String[] p = patterns.get(best);
			for (int j = 1; j < p.length; j++)
				if (p[j].startsWith("{")) call.params.put(p[j].substring(1, p[j].length() - 1), Call.decode(parts[j]));
			return json(handlers.get(best).handle(call));
		}
	}
}
