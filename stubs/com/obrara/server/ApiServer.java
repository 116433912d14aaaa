package com.obrara.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app's API server: a small HTTP server on this machine (loopback only) that
 * answers the endpoints the app calls from the data files of a folder (stubs/server-data), never
 * from canned strings. Every reply has the app's envelope: {"code", "message", "result_list"}.
 * "{base}" in a data file's strings stands for this server's own base URL.
 */
public class ApiServer {
	private final File dataDir;
	private HttpServer server;

	public ApiServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Starts on a free loopback port and returns the base URL, without a trailing slash. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/auth/info", exchange -> handle(exchange, this::authInfo));
		server.createContext("/static/", this::serveFile);
		server.start();
		return baseUrl();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private interface Endpoint {
		JSONObject answer(Map<String, String> params) throws Exception;
	}

	/** POST /api/auth/info: the app version, upgrade mode, notice and store badge of auth.json. */
	private JSONObject authInfo(Map<String, String> params) throws Exception {
		JSONObject auth = readJson("auth.json");
		JSONObject reply = envelope();
		for (String key : new String[] { "app_ver", "update_gb", "market_url", "add_fl" }) {
			if (auth.has(key)) {
				reply.put(key, auth.getString(key));
			}
		}
		reply.put("server_datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		reply.put("result_list", auth.optJSONArray("notice") != null ? auth.getJSONArray("notice") : new JSONArray());
		if (auth.has("store_badge")) {
			reply.put("store_badge", auth.getJSONArray("store_badge"));
		}
		return reply;
	}

	private JSONObject envelope() throws Exception {
		JSONObject reply = new JSONObject();
		reply.put("code", 200);
		reply.put("message", "OK");
		return reply;
	}

	private JSONObject readJson(String name) throws Exception {
		String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
		return new JSONObject(text.replace("{base}", baseUrl()));
	}

	private void handle(HttpExchange exchange, Endpoint endpoint) throws IOException {
		byte[] body;
		int status = 200;
		try {
			body = endpoint.answer(formParams(exchange)).toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(exchange, status, body);
	}

	/** GET /static/<path>: a file of the data folder's static/ folder. */
	private void serveFile(HttpExchange exchange) throws IOException {
		File file = new File(dataDir, exchange.getRequestURI().getPath().substring(1));
		if (!file.isFile() || !file.getCanonicalPath().startsWith(new File(dataDir, "static").getCanonicalPath())) {
			send(exchange, 404, new byte[0]);
			return;
		}
		send(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> formParams(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
