/*
 * Stand-in for the app's own HTTP/JSON backend, which can't be had here: a small working replacement on
 * the JDK's HttpServer, with its state in memory (Store). It answers the calls of IntafeenAPI under
 * /api/ in the shapes that the app's parsers read, checks HTTP Basic auth on every call but the ones that
 * precede a login, and serves the images whose URLs it hands out. Each area of the API registers its
 * calls from its own class. Run alone: see the README.
 */
package com.telrono.intafeen.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

	public static final String API = "/api/";

	public interface Handler {
		Reply handle(Request request) throws Exception;
	}

	/** A call as the handlers see it: path variables, query and form fields, uploaded files, the caller. */
	public static class Request {
		public final Map<String, String> vars = new HashMap<String, String>();
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public Store.User user;
		/** the Authorization header as sent */
		public String authorization;

		public String param(String name) {
			return params.get(name);
		}

		public boolean flag(String name) {
			return "true".equalsIgnoreCase(params.get(name));
		}

		public int intVar(String name) {
			return Integer.parseInt(vars.get(name));
		}
	}

	public static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Reply json(JSONObject json) {
			return new Reply(200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
		}

		public static Reply status(int status) {
			return new Reply(status, null, null);
		}

		public static Reply noContent() {
			return status(204);
		}

		public static Reply bytes(String type, byte[] body) {
			return new Reply(200, type, body);
		}

		/**
		 * A refusal as most calls read one: a 200 whose body has only an error (they read any status of
		 * 300 or more as a connection error).
		 */
		public static Reply error(String code) throws JSONException {
			return json(new JSONObject().put("error", code));
		}

		/** A refusal for a call that reads this error status itself (a redeem's 400): the status with the error body. */
		public static Reply error(int status, String code) throws JSONException {
			return new Reply(status, "application/json", error(code).body);
		}
	}

	private static class Route {
		final String method;
		final Pattern pattern;
		final List<String> names = new ArrayList<String>();
		final boolean auth;
		final Handler handler;

		Route(String method, String path, boolean auth, Handler handler) {
			this.method = method;
			this.auth = auth;
			this.handler = handler;
			StringBuilder regex = new StringBuilder();
			Matcher var = Pattern.compile("\\{(\\w+)\\}").matcher(path);
			int last = 0;
			while (var.find()) {
				regex.append(Pattern.quote(path.substring(last, var.start()))).append("([^/]+?)");
				names.add(var.group(1));
				last = var.end();
			}
			pattern = Pattern.compile(regex.append(Pattern.quote(path.substring(last))).toString());
		}
	}

	public final Store store;
	private final HttpServer server;
	private final List<Route> routes = new ArrayList<Route>();

	public BackendServer(int port) throws IOException {
		store = new Store("http://localhost:" + port);
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::dispatch);
		Accounts.register(this);
		Profiles.register(this);
		Aliases.register(this);
		Places.register(this);
		Checkins.register(this);
		Photos.register(this);
		Friends.register(this);
		Notifications.register(this);
		TwitterOAuth.register(this);
	}

	/** Registers a call; path is relative to /api/ (or absolute, starting with /), with {name} variables. */
	public void route(String method, String path, boolean auth, Handler handler) {
		routes.add(new Route(method, path.startsWith("/") ? path : API + path, auth, handler));
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			synchronized (store) {
				reply = answer(exchange);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.status(500);
		}
		if (reply.type != null) {
			exchange.getResponseHeaders().set("Content-Type", reply.type);
		}
		exchange.sendResponseHeaders(reply.status, reply.body == null ? -1 : reply.body.length);
		if (reply.body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply.body);
			}
		}
		exchange.close();
	}

	private Reply answer(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getRawPath();
		Route found = null;
		Matcher match = null;
		for (Route route : routes) {
			Matcher m = route.pattern.matcher(path);
			if (route.method.equals(exchange.getRequestMethod()) && m.matches()
					&& (found == null || route.names.size() < found.names.size())) {
				found = route;
				match = m;
			}
		}
		if (found == null) {
			return Reply.status(404);
		}
		Request request = new Request();
		for (int i = 0; i < found.names.size(); i++) {
			request.vars.put(found.names.get(i), decode(match.group(i + 1)));
		}
		parseFields(exchange.getRequestURI().getRawQuery(), request.params);
		readBody(exchange, request);
		request.authorization = exchange.getRequestHeaders().getFirst("Authorization");
		request.user = authenticate(request.authorization);
		if (found.auth && request.user == null) {
			return Reply.status(401);
		}
		return found.handler.handle(request);
	}

	private Store.User authenticate(String header) {
		if (header == null || !header.startsWith("Basic ")) {
			return null;
		}
		String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = pair.indexOf(':');
		return colon < 0 ? null : store.login(pair.substring(0, colon), pair.substring(colon + 1));
	}

	private static void readBody(HttpExchange exchange, Request request) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			in.transferTo(body);
		}
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || body.size() == 0) {
			return;
		}
		if (type.startsWith("application/x-www-form-urlencoded")) {
			parseFields(body.toString(StandardCharsets.UTF_8), request.params);
		} else if (type.startsWith("multipart/form-data")) {
			parseMultipart(body.toByteArray(), type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), request);
		}
	}

	private static void parseFields(String fields, Map<String, String> into) {
		if (fields == null || fields.isEmpty()) {
			return;
		}
		for (String field : fields.split("&")) {
			int eq = field.indexOf('=');
			into.put(URLDecoder.decode(eq < 0 ? field : field.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(field.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart body at its boundary: file parts go to files, the others to params. */
	private static void parseMultipart(byte[] body, String boundary, Request request) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int start = text.indexOf(delimiter);
		while (start >= 0) {
			int headersStart = start + delimiter.length() + 2;
			int headersEnd = text.indexOf("\r\n\r\n", headersStart);
			int next = text.indexOf("\r\n" + delimiter, headersStart);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = text.substring(headersStart, headersEnd);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				byte[] content = text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
				if (headers.contains("filename=")) {
					request.files.put(name.group(1), content);
				} else {
					request.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			start = next + 2;
		}
	}

	private static String decode(String raw) {
		return URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		server.start();
		System.out.println("Backend stand-in listening on " + server.store.base + API);
	}
}
