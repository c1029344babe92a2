/*
 * Stand-in for the platform's HTTP server, which can't be had here. A small server on the JDK's
 * com.sun.net.httpserver with in-memory state seeded from data.json beside it. Each module's
 * endpoints live in a class of their own that registers its routes in start().
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

	/** Handles one request; the route is matched on the path without case. */
	public interface Endpoint {
		Reply handle(Request request) throws Exception;
	}

	private static StubServer instance;

	private final HttpServer http;
	private final String base;
	private final Map<String, Endpoint> routes = new ConcurrentHashMap<String, Endpoint>();
	private JsonObject data;

	private StubServer(int port) throws Exception {
		base = "http://localhost:" + port;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", exchange -> dispatch(exchange));
		reset();
		route("/img/", r -> Reply.png(placeholder(r.path)));
		FrameworkEndpoints.register(this);
		CoveraEndpoints.register(this);
		PersonalCentreEndpoints.register(this);
		SnscEndpoints.register(this);
		SnscPublishEndpoints.register(this);
		SnscDetailsEndpoints.register(this);
		UsercentreEndpoints.register(this);
		CsaEndpoints.register(this);
		InfoaEndpoints.register(this);
		NewsbEndpoints.register(this);
		WebEndpoints.register(this);
		EcdEndpoints.register(this);
		PicaEndpoints.register(this);
		PushCentreEndpoints.register(this);
		EcbEndpoints.register(this);
		SnscUserEndpoints.register(this);
		http.start();
	}

	/** Starts the server once per process on the given port and returns it. */
	public static synchronized StubServer start(int port) throws Exception {
		if (instance == null) {
			instance = new StubServer(port);
		}
		return instance;
	}

	public static StubServer get() {
		return instance;
	}

	public void stop() {
		http.stop(0);
		instance = null;
	}

	/** Drops every change and seeds the state from data.json again. */
	public synchronized void reset() throws Exception {
		InputStream in = StubServer.class.getResourceAsStream("data.json");
		String text = new String(readAll(in), "UTF-8").replace("{base}", base);
		data = JsonParser.parseString(text).getAsJsonObject();
	}

	/** The server's state: one member per module, as data.json seeds it. */
	public synchronized JsonObject data() {
		return data;
	}

	public String base() {
		return base;
	}

	/** Registers an endpoint; a route ending in "/" takes every path under it. */
	public void route(String path, Endpoint endpoint) {
		routes.put(path.toLowerCase(), endpoint);
	}

	private void dispatch(HttpExchange exchange) {
		Reply reply;
		try {
			Request request = new Request(exchange);
			Endpoint endpoint = find(request.path.toLowerCase());
			if (endpoint == null) {
				reply = Reply.text(404, "no such endpoint: " + request.path);
			} else {
				synchronized (this) {
					reply = endpoint.handle(request);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.text(500, String.valueOf(e));
		}
		try {
			for (Map.Entry<String, String> h : reply.headers.entrySet()) {
				exchange.getResponseHeaders().set(h.getKey(), h.getValue());
			}
			exchange.getResponseHeaders().set("Content-Type", reply.contentType);
			exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			if (reply.body.length > 0) {
				exchange.getResponseBody().write(reply.body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	private Endpoint find(String path) {
		Endpoint exact = routes.get(path);
		if (exact != null) {
			return exact;
		}
		String best = null;
		for (String route : routes.keySet()) {
			if (route.endsWith("/") && path.startsWith(route)
					&& (best == null || route.length() > best.length())) {
				best = route;
			}
		}
		return best == null ? null : routes.get(best);
	}

	/** A plain solid placeholder picture, its colour taken from the name. */
	static byte[] placeholder(String name) throws Exception {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				img.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
