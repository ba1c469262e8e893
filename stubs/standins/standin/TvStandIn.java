/*
 * Stand-in for the TV, a device that can't be had here. It answers SSDP searches for the
 * MultiScreenService at the address in the system property ssdp.address (default 127.0.0.1:1900),
 * serves its description with sec:ProductCap, takes the phone's connect POSTs on port 8080, then
 * connects to the phone's websocket (port 42109) at the address the first POST came from. It
 * prints what the phone sends and sends each line typed on its standard input.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class TvStandIn {

	public static final String SERVICE = "urn:samsung.com:service:MultiScreenService:1";

	/** The M-SEARCH requests for SERVICE answered so far. */
	public final AtomicInteger searches = new AtomicInteger();

	/** Each connect POST as "port path VendorID ProductID DeviceName". */
	public final BlockingQueue<String> connects = new LinkedBlockingQueue<String>();

	private final DatagramSocket ssdp;

	private final HttpServer http;

	private PhoneLink phone;

	public TvStandIn(InetSocketAddress ssdpAddress, final String productCap, final int httpPort) throws IOException {
		final String host = ssdpAddress.getAddress().getHostAddress();
		final String description = "<?xml version=\"1.0\"?><root xmlns:sec=\"urn:stand-in\"><device>"
				+ "<friendlyName>TV stand-in</friendlyName><sec:ProductCap>" + productCap + "</sec:ProductCap></device></root>";
		http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
		http.createContext("/description.xml", exchange -> answer(exchange, description));
		http.createContext("/ws/app/", exchange -> {
			String line = httpPort + " " + exchange.getRequestURI().getPath();
			for (String header : new String[] {"VendorID", "ProductID", "DeviceName"}) {
				line += " " + exchange.getRequestHeaders().getFirst(header);
			}
			System.out.println("TV: connect " + line);
			connects.add(line);
			answer(exchange, "");
			if (phone == null) {
				phone = new PhoneLink(exchange.getRemoteAddress().getAddress().getHostAddress());
				phone.connect();
			}
		});
		http.start();

		ssdp = new DatagramSocket(ssdpAddress);
		Thread thread = new Thread(() -> {
			byte[] buffer = new byte[4096];
			while (!ssdp.isClosed()) {
				try {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					ssdp.receive(packet);
					String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
					if (request.startsWith("M-SEARCH") && request.contains("ST: " + SERVICE)) {
						searches.incrementAndGet();
						byte[] response = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nST: " + SERVICE + "\r\nLOCATION: http://"
								+ host + ":" + httpPort + "/description.xml\r\nUSN: uuid:tv-stand-in::" + SERVICE + "\r\n\r\n")
								.getBytes(StandardCharsets.US_ASCII);
						ssdp.send(new DatagramPacket(response, response.length, packet.getSocketAddress()));
					}
				} catch (IOException e) {
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	public void close() {
		ssdp.close();
		http.stop(0);
		if (phone != null) {
			phone.close();
		}
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/**
	 * The TV's websocket to the phone: it prints and keeps what the phone sends.
	 */
	public static class PhoneLink extends WebSocketClient {

		public final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

		public PhoneLink(String phoneAddress) {
			super(URI.create("ws://" + phoneAddress + ":42109"));
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			System.out.println("TV: connected to the phone at " + getURI());
		}

		@Override
		public void onMessage(String message) {
			System.out.println("TV: phone sent " + message);
			received.add(message);
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			System.out.println("TV: websocket closed");
		}

		@Override
		public void onError(Exception e) {
			System.out.println("TV: websocket error " + e);
		}
	}

	public static void main(String[] args) throws IOException {
		String[] address = System.getProperty("ssdp.address", "127.0.0.1:1900").split(":");
		TvStandIn tv = new TvStandIn(new InetSocketAddress(address[0], Integer.parseInt(address[1])),
				"Resolution:1920X1080,ImageZoom,ImageRotate,Y2014", 8080);
		System.out.println("TV: answering SSDP at " + address[0] + ":" + address[1] + "; type a message for the phone");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (tv.phone != null && tv.phone.getConnection().isOpen()) {
				tv.phone.send(line);
			} else {
				System.out.println("TV: no phone connected yet");
			}
		}
		tv.close();
	}
}
