package com.obrara.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's API server: a small HTTP server on this machine (loopback only) that
 * answers the endpoints the app calls from the data files of a folder (stubs/server-data), never
 * from canned strings. Every reply has the app's envelope: {"code", "message", "result_list"}.
 * "{base}" in a data file's strings stands for this server's own base URL.
 */
public class ApiServer {
	private final File dataDir;
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	private HttpServer server;

	public ApiServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Starts on a free loopback port and returns the base URL, without a trailing slash. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/auth/info", exchange -> handle(exchange, this::authInfo));
		server.createContext("/static/", this::serveFile);
		server.createContext("/api/store/list", exchange -> handle(exchange, this::storeList));
		server.createContext("/api/store/info", exchange -> handle(exchange, this::storeInfo));
		server.createContext("/api/order/insert", exchange -> handle(exchange, this::orderInsert));
		server.createContext("/api/order/restore", exchange -> handle(exchange, this::orderRestore));
		server.createContext("/store/", this::serveStore);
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

	/**
	 * POST /api/store/list: one page (start_index, pkg_count) of the catalog's packs of the kind
	 * pkg_gb; the featured kind lists every pack.
	 */
	private JSONObject storeList(Map<String, String> params) throws Exception {
		String kind = params.get("pkg_gb");
		JSONArray packs = new JSONArray();
		for (JSONObject pack : catalog()) {
			if ("featured".equals(kind) || pack.getString("pkg_gb").equals(kind)) {
				packs.put(pack);
			}
		}
		int start = Integer.parseInt(params.get("start_index"));
		int count = Integer.parseInt(params.get("pkg_count"));
		JSONArray page = new JSONArray();
		for (int i = start; i < packs.length() && i < start + count; i++) {
			JSONObject pack = packs.getJSONObject(i);
			JSONObject item = new JSONObject();
			for (String key : new String[] { "pkg_id", "pkg_nm", "pkg_gb", "pkg_price", "new_fl" }) {
				item.put(key, pack.get(key));
			}
			item.put("store_img_url", imageUrl(pack));
			page.put(item);
		}
		return envelope().put("result_list", page);
	}

	/** POST /api/store/info: the catalog entry of pkg_id, with its image, archive URL and archive size. */
	private JSONObject storeInfo(Map<String, String> params) throws Exception {
		JSONObject pack = pack(params.get("pkg_id"));
		JSONObject item = new JSONObject();
		for (String key : new String[] { "pkg_id", "pkg_nm", "pkg_gb", "pkg_price", "new_fl", "pkg_desc", "contents_size" }) {
			item.put(key, pack.get(key));
		}
		item.put("detail_img_url", imageUrl(pack));
		item.put("contents_url", archiveUrl(pack));
		item.put("download_size", String.valueOf(archive(pack.getString("pkg_id")).length));
		return envelope().put("result_list", new JSONArray().put(item));
	}

	/** POST /api/order/insert: records the order of a catalog pack (see orders()). */
	private JSONObject orderInsert(Map<String, String> params) throws Exception {
		pack(params.get("pkg_id"));
		synchronized (orders) {
			orders.add(new JSONObject(params));
		}
		return envelope().put("result_list", new JSONArray());
	}

	/** POST /api/order/restore: the download details of the catalog packs among the ids asked (pkg_id, a JSON array). */
	private JSONObject orderRestore(Map<String, String> params) throws Exception {
		JSONArray asked = new JSONArray(params.get("pkg_id"));
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < asked.length(); i++) {
			ids.add(asked.getString(i));
		}
		JSONArray list = new JSONArray();
		List<JSONObject> packs = catalog();
		for (int i = 0; i < packs.size(); i++) {
			JSONObject pack = packs.get(i);
			String id = pack.getString("pkg_id");
			if (ids.contains(id)) {
				JSONObject item = new JSONObject();
				item.put("idx", String.valueOf(i + 1));
				item.put("pkg_id", id);
				item.put("pkg_nm", pack.get("pkg_nm"));
				item.put("pkg_gb", pack.get("pkg_gb"));
				item.put("store_img_url", imageUrl(pack));
				item.put("thum_img_url", imageUrl(pack));
				item.put("contents_url", archiveUrl(pack));
				item.put("download_size", String.valueOf(archive(id).length));
				list.put(item);
			}
		}
		return envelope().put("result_list", list);
	}

	/** The orders inserted so far, each with the form parameters the app sent. */
	public List<JSONObject> orders() {
		synchronized (orders) {
			return new ArrayList<JSONObject>(orders);
		}
	}

	private List<JSONObject> catalog() throws Exception {
		JSONArray packs = readJson("store/catalog.json").getJSONArray("packs");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < packs.length(); i++) {
			list.add(packs.getJSONObject(i));
		}
		return list;
	}

	private JSONObject pack(String id) throws Exception {
		for (JSONObject pack : catalog()) {
			if (pack.getString("pkg_id").equals(id)) {
				return pack;
			}
		}
		throw new IllegalArgumentException("no pack " + id);
	}

	private String imageUrl(JSONObject pack) throws Exception {
		return baseUrl() + "/store/images/" + pack.getString("pkg_id") + ".png";
	}

	private String archiveUrl(JSONObject pack) throws Exception {
		return baseUrl() + "/store/packs/" + pack.getString("pkg_id") + ".zip";
	}

	/**
	 * The pack's archive: store/packs/ID.zip as it is where the data holds one, otherwise a zip of
	 * the folder store/packs/ID, its files at the archive's root.
	 */
	private byte[] archive(String id) throws IOException {
		File packs = new File(dataDir, "store/packs");
		File prebuilt = new File(packs, id + ".zip");
		if (prebuilt.isFile()) {
			return Files.readAllBytes(prebuilt.toPath());
		}
		Path folder = new File(packs, id).toPath();
		if (!Files.isDirectory(folder)) {
			throw new FileNotFoundException(folder.toString());
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
				zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace(File.separatorChar, '/')));
				zip.write(Files.readAllBytes(file));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/** GET /store/images/ID.png: a pack's store image; GET /store/packs/ID.zip: its archive. */
	private void serveStore(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File image = new File(dataDir, path.substring(1));
		if (path.startsWith("/store/packs/") && path.endsWith(".zip")) {
			String id = path.substring("/store/packs/".length(), path.length() - ".zip".length());
			try {
				pack(id);
				send(exchange, 200, archive(id));
			} catch (Exception e) {
				send(exchange, 404, new byte[0]);
			}
		} else if (path.startsWith("/store/images/") && image.isFile()) {
			send(exchange, 200, Files.readAllBytes(image.toPath()));
		} else {
			send(exchange, 404, new byte[0]);
		}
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
