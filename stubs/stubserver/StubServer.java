// Stand-in for the app's own servers (the party-service server, the study server and the map
// provider's servers), which can't be had here: one small HTTP server on this machine. Each area
// registers its paths with route(); the handlers compute their replies from the seed data they
// ship and keep what is submitted while the server runs.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {

	/** One request: its path (without the query), its query and form parameters, and its body. */
	public static class Request {
		public String method;
		public String path;
		public String body;
		public byte[] bytes;
		public String contentType;
		public final Map<String, String> params = new LinkedHashMap<String, String>();

		public String param(String name) {
			return params.get(name);
		}
	}

	/** A reply. */
	public static class Response {
		public int status = 200;
		public String contentType = "text/plain; charset=utf-8";
		public byte[] body;

		public static Response text(String text) {
			Response r = new Response();
			r.body = text.getBytes(StandardCharsets.UTF_8);
			return r;
		}

		public static Response bytes(String contentType, byte[] body) {
			Response r = new Response();
			r.contentType = contentType;
			r.body = body;
			return r;
		}

		public static Response status(int status, String text) {
			Response r = text(text);
			r.status = status;
			return r;
		}
	}

	public interface Handler {
		Response handle(Request request) throws Exception;
	}

	/** Path endings and their handlers; the longest ending that a request's path has wins. */
	private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
	private HttpServer server;

	public void route(String pathEnding, Handler handler) {
		routes.put(pathEnding, handler);
	}

	public static StubServer start(int port) throws IOException {
		StubServer stub = new StubServer();
		stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		stub.server.createContext("/", stub::serve);
		// Each area's paths.
		Party.register(stub);
		PartySchoolRoutes.register(stub);
		MapRoutes.register(stub);
		LawRoutes.register(stub);
		BusRoutes.register(stub);
		MassesRoutes.register(stub);
		MineRoutes.register(stub);
		LayerRoutes.register(stub);
		MapSearchRoutes.register(stub);
		StudyRoutes.register(stub);
		stub.server.start();
		return stub;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	Handler find(String path) {
		Handler best = null;
		int bestLength = -1;
		for (Map.Entry<String, Handler> e : routes.entrySet()) {
			if (path.endsWith(e.getKey()) && e.getKey().length() > bestLength) {
				best = e.getValue();
				bestLength = e.getKey().length();
			}
		}
		return best;
	}

	private void serve(HttpExchange exchange) throws IOException {
		Response response;
		try {
			Request request = read(exchange);
			Handler handler = find(request.path);
			response = handler == null ? Response.status(404, "no such path: " + request.path)
					: handler.handle(request);
		} catch (Exception e) {
			e.printStackTrace();
			response = Response.status(500, String.valueOf(e));
		}
		exchange.getResponseHeaders().set("Content-Type", response.contentType);
		exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(response.body);
		}
	}

	private static Request read(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.path = exchange.getRequestURI().getRawPath();
		request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			in.transferTo(buffer);
		}
		request.bytes = buffer.toByteArray();
		request.body = new String(request.bytes, StandardCharsets.UTF_8);
		parse(exchange.getRequestURI().getRawQuery(), request.params);
		if (request.contentType != null && request.contentType.startsWith("application/x-www-form-urlencoded")) {
			parse(request.body, request.params);
		}
		return request;
	}

	static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** Starts the server with every area's paths: port from the first argument, else 18080. */
	public static void main(String[] args) throws IOException {
		StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("stand-in server on http://127.0.0.1:" + stub.port() + "/");
	}
}
