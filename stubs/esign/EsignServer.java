/*
 * Stand-in for the e-signature server's REST API: only the calls that the tool makes, served from
 * one account held in memory. It is compiled for the tests and for its own start, not into the tool.
 */
package esign;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class EsignServer {

	private final JSONObject account;
	private final Set<String> sessions = new HashSet<>();

	/** The account's templates by id, in the data file's order. */
	public final Map<String, JSONObject> templates = new LinkedHashMap<>();
	/** Uploaded documents: package id, then document id, to {id, name, size}. */
	public final Map<String, Map<String, JSONObject>> documents = new HashMap<>();
	/** Package id to the id of its consent document. */
	public final Map<String, String> consents = new HashMap<>();
	/** A template page asked for from this 1-based position on answers 503, as a failing server. */
	public int failFrom = Integer.MAX_VALUE;

	private HttpServer server;

	/** Usage: EsignServer PORT DATA_FILE */
	public static void main(String[] args) throws IOException {
		String data = Files.readString(Paths.get(args[1]));
		int port = new EsignServer(JSON.parseObject(data)).start(Integer.parseInt(args[0]));
		System.out.println("Stand-in e-signature server at http://localhost:" + port);
	}

	public EsignServer(JSONObject account) {
		this.account = account;
		JSONArray list = account.getJSONArray("templates");
		for (int i = 0; i < list.size(); i++) {
			templates.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
		}
	}

	/** Listens on localhost at the port (0 for a free one) and answers the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/api", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath().substring("/api".length());
			byte[] body = ex.getRequestBody().readAllBytes();

			if (method.equals("POST") && path.equals("/login")) {
				login(ex, JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
			} else if (!authorized(ex)) {
				error(ex, 401, "Unauthorized");
			} else if (method.equals("GET") && path.equals("/sysinfo/")) {
				JSONObject info = new JSONObject();
				// The version is always this fixed text here, whereas a real server answers with
				// its own version details.
				info.put("version", "stand-in");
				send(ex, 200, info);
			} else if (method.equals("GET") && path.equals("/packages")) {
				listTemplates(ex);
			} else if (method.equals("POST") && path.matches("/packages/[^/]+/documents")) {
				upload(ex, path.split("/")[2], body);
			} else if (method.equals("PUT") && path.matches("/packages/[^/]+")) {
				setConsent(ex, path.split("/")[2],
						JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
			} else {
				error(ex, 404, "No such call: " + method + " " + path);
			}
		} catch (RuntimeException e) {
			error(ex, 500, e.toString());
		}
	}

	private void login(HttpExchange ex, JSONObject login) throws IOException {
		if (!account.getString("username").equals(login.getString("username"))
				|| !account.getString("password").equals(login.getString("password"))) {
			error(ex, 401, "Invalid username or password");
			return;
		}
		String sessionId = UUID.randomUUID().toString();
		sessions.add(sessionId);
		JSONObject answer = new JSONObject();
		answer.put("sessionId", sessionId);
		send(ex, 200, answer);
	}

	/** Basic with the account's API key, or the cookie RENBEDEX_SESSION_ID with an issued id. */
	private boolean authorized(HttpExchange ex) {
		if (("Basic " + account.getString("apiKey")).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			return true;
		}
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals("RENBEDEX_SESSION_ID") && sessions.contains(pair[1])) {
					return true;
				}
			}
		}
		return false;
	}

	/** from and to are 1-based and inclusive. */
	private void listTemplates(HttpExchange ex) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String param : ex.getRequestURI().getQuery().split("&")) {
			String[] pair = param.split("=", 2);
			query.put(pair[0], pair.length == 2 ? pair[1] : "");
		}
		List<JSONObject> all = new ArrayList<>(templates.values());
		int from = Math.max(Integer.parseInt(query.get("from")), 1);
		int to = Math.min(Integer.parseInt(query.get("to")), all.size());
		if (from >= failFrom) {
			error(ex, 503, "Service Unavailable");
			return;
		}

		JSONObject page = new JSONObject();
		page.put("count", all.size());
		page.put("results", from <= to ? all.subList(from - 1, to) : new ArrayList<>());
		send(ex, 200, page);
	}

	private void upload(HttpExchange ex, String packageId, byte[] body) throws IOException {
		if (!templates.containsKey(packageId)) {
			error(ex, 404, "No such package: " + packageId);
			return;
		}
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, byte[]> parts = multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
		if (!parts.containsKey("file") || !parts.containsKey("payload")) {
			error(ex, 400, "Parts file and payload are needed");
			return;
		}
		JSONObject payload = JSON.parseObject(new String(parts.get("payload"), StandardCharsets.UTF_8));

		JSONObject document = new JSONObject();
		document.put("id", payload.getString("id"));
		document.put("name", payload.getString("name"));
		document.put("size", parts.get("file").length);
		documents.computeIfAbsent(packageId, k -> new HashMap<>()).put(payload.getString("id"), document);

		System.out.println("upload: package " + packageId + ", document " + document.getString("id")
				+ ", name \"" + document.getString("name") + "\", " + document.getIntValue("size") + " bytes");
		send(ex, 200, document);
	}

	private void setConsent(HttpExchange ex, String packageId, JSONObject update) throws IOException {
		if (!templates.containsKey(packageId)) {
			error(ex, 404, "No such package: " + packageId);
			return;
		}
		String documentId = update.getString("consent");
		if (!documents.getOrDefault(packageId, new HashMap<>()).containsKey(documentId)) {
			error(ex, 400, "Package " + packageId + " has no document " + documentId);
			return;
		}
		consents.put(packageId, documentId);
		System.out.println("consent: package " + packageId + ", document " + documentId);

		JSONObject answer = new JSONObject();
		answer.put("id", packageId);
		answer.put("consent", documentId);
		send(ex, 200, answer);
	}

	/** Part name to content. ISO-8859-1 keeps every byte as one char, so the file part stays whole. */
	private static Map<String, byte[]> multipart(byte[] body, String boundary) {
		Map<String, byte[]> parts = new HashMap<>();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (split < 0 || name < 0 || name > split) {
				continue;
			}
			String content = part.substring(split + 4, part.length() - 2); // drops the closing CRLF
			parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
					content.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	private static void error(HttpExchange ex, int status, String message) throws IOException {
		JSONObject error = new JSONObject();
		error.put("code", status);
		error.put("message", message);
		send(ex, status, error);
	}

	private static void send(HttpExchange ex, int status, JSONObject json) throws IOException {
		byte[] bytes = json.toJSONString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
