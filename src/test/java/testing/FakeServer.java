package testing;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A small HTTP server inside a test that gives the answers the test sets.
 */
public final class FakeServer implements AutoCloseable {

	public interface Answer {
		void answer(HttpExchange exchange) throws IOException;
	}

	private final HttpServer server;
	/** The body of the last request with a body to each path. */
	public final Map<String, String> bodies = new ConcurrentHashMap<>();

	public FakeServer() throws IOException {
		// Port 0 picks a free port.
		this(0);
	}

	/**
	 * A server on the port; port 80 answers the fixed service addresses of the code, which
	 * stubs/hosts, the tests' hosts file, points at this machine.
	 */
	public FakeServer(int port) throws IOException {
		// Binds to the loopback address only; backlog 0 means the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.start();
	}

	/** The base address, ending in "/". */
	public String url() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
	}

	/** Sets the answer to the path, in place of an earlier one. */
	public void on(String path, Answer answer) {
		try {
			// removeContext throws when the path has no context yet, so the first on() for a path
			// ignores that.
			server.removeContext("/" + path);
		} catch (IllegalArgumentException none) { }
		server.createContext("/" + path, exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			// Bodiless requests, such as polls, keep the earlier body for the path.
			if (body.length > 0) {
				// ISO-8859-1 maps each byte to one char, so any bytes survive.
				bodies.put(path, new String(body, StandardCharsets.ISO_8859_1));
			}
			answer.answer(exchange);
		});
	}

	/** Answers with the body and the header names and values. */
	public static void reply(HttpExchange exchange, String body, String... headers) throws IOException {
		reply(exchange, body.getBytes(StandardCharsets.UTF_8), headers);
	}

	public static void reply(HttpExchange exchange, byte[] body, String... headers) throws IOException {
		// Headers come in name, value pairs; an odd count throws.
		for (int i = 0; i < headers.length; i += 2) {
			exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
		}
		exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
		// -1 tells HttpExchange that no body follows.
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	@Override
	public void close() {
		// Stops at once, without waiting for exchanges in progress.
		server.stop(0);
	}
}
