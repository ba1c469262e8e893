/*
 * Stand-in for the image web server that GuppiAjax calls, which can't be had here. On loopback, at
 * the port in the system property imageserver.port (default 8090):
 * POST /ip records the phone's IP (the body); POST /upload?code=&screen=&phone=&gubun= stores the
 * body under code and prints the values; GET /image?code= answers the URL of that stored image,
 * or 404 for a code it doesn't hold; GET /files/CODE serves the image.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageServerStandIn {

	private final HttpServer http;

	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

	public volatile String ip;

	public ImageServerStandIn(int port) throws IOException {
		final String url = "http://127.0.0.1:" + port;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/ip", exchange -> {
			ip = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println("Image server: phone IP " + ip);
			answer(exchange, 200, new byte[0]);
		});
		http.createContext("/upload", exchange -> {
			Map<String, String> query = query(exchange);
			images.put(query.get("code"), exchange.getRequestBody().readAllBytes());
			System.out.println("Image server: stored " + query);
			answer(exchange, 200, new byte[0]);
		});
		http.createContext("/image", exchange -> {
			String code = query(exchange).get("code");
			boolean held = code != null && images.containsKey(code);
			answer(exchange, held ? 200 : 404, held ? (url + "/files/" + code).getBytes(StandardCharsets.UTF_8) : new byte[0]);
		});
		http.createContext("/files/", exchange -> {
			byte[] image = images.get(exchange.getRequestURI().getPath().substring("/files/".length()));
			answer(exchange, image != null ? 200 : 404, image != null ? image : new byte[0]);
		});
		http.start();
	}

	public void close() {
		http.stop(0);
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> values = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] nameValue = pair.split("=", 2);
			values.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
		}
		return values;
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(System.getProperty("imageserver.port", "8090"));
		new ImageServerStandIn(port);
		System.out.println("Image server: serving at http://127.0.0.1:" + port);
	}
}
