/*
 * Runs as its own thread and serves one connection at a time on PORT. Each request is read through
 * its headers and its Content-Length body. A body that is not empty goes to GuppiService's handler
 * as message 1130, and the response drains the text that other threads queued with setData.
 * setData and takeData share the builder under the object's lock, and stopping goes through
 * interrupt, which also closes the socket.
 */
package com.jalroro.guppi.net;

import com.jalroro.guppi.service.samsung.GuppiService;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * HTTP server for TVs that talk over XHR. A request's body, when there is one, is a message from
 * the TV; the response carries what setData queued since the last request.
 */
public class GuppiXHRServer extends Thread {

	public static final int PORT = 42110;

	private GuppiService service;

	private volatile ServerSocket serverSocket;

	/**
	 * Queued messages are joined by newlines: setData("3800,1") then setData("3802,1") makes the
	 * next response those two lines.
	 */
	private StringBuilder data = new StringBuilder();

	public GuppiXHRServer(GuppiService service) {
		this.service = service;
	}

	public synchronized void setData(String data) {
		if (this.data.length() > 0) {
			this.data.append('\n');
		}
		this.data.append(data);
	}

	private synchronized String takeData() {
		String taken = data.toString();
		data.setLength(0);
		return taken;
	}

	@Override
	public void run() {
		try {
			serverSocket = new ServerSocket(PORT);
			while (!isInterrupted()) {
				// accept blocks until a TV connects, or until interrupt closes the socket, which
				// throws and leaves the loop.
				Socket socket = serverSocket.accept();
				try {
					answer(socket);
				} catch (IOException e) {
				} finally {
					// Each connection carries one request and is closed after it, which matches
					// the Connection: close header.
					socket.close();
				}
			}
		} catch (IOException e) {
		} finally {
			// Runs on every exit, a failed bind included, so the socket is closed and
			// isInterrupted reports the server as stopped.
			interrupt();
		}
	}

	private void answer(Socket socket) throws IOException {
		String body = readBody(socket.getInputStream());
		if (body.length() > 0) {
			// The handler takes the body's handling off this thread, and the message object is the
			// raw body text.
			service.handlerService.obtainMessage(1130, body).sendToTarget();
		}
		// Taken after the body is passed on, so the reply holds whatever was queued up to this
		// moment, and the queue starts empty again. With nothing queued, the body is empty and
		// Content-Length is 0.
		byte[] response = takeData().getBytes(StandardCharsets.UTF_8);
		OutputStream out = socket.getOutputStream();
		// Access-Control-Allow-Origin lets a page served from another origin read this response.
		out.write(("HTTP/1.1 200 OK\r\nAccess-Control-Allow-Origin: *\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
				+ response.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(response);
		out.flush();
	}

	/**
	 * Closes the server socket, so the accept loop ends and the port is free.
	 */
	@Override
	public void interrupt() {
		super.interrupt();
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
		}
	}

	private static String readBody(InputStream in) throws IOException {
		int length = 0;
		String line;
		while ((line = readLine(in)).length() > 0) {
			if (line.toLowerCase().startsWith("content-length:")) {
				// 15 is the length of "content-length:", and the header name is matched in any
				// case. Without the header the body is empty, and nothing goes to the service.
				length = Integer.parseInt(line.substring(15).trim());
			}
		}
		byte[] body = new byte[length];
		// readFully waits for exactly length bytes and throws if the connection ends first.
		new DataInputStream(in).readFully(body);
		return new String(body, StandardCharsets.UTF_8);
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		// Carriage returns are dropped, so CRLF and bare LF lines read alike. At the end of the
		// stream the line so far is returned, and an empty line ends the header loop.
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}
}
