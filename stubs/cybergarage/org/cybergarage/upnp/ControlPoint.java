/*
 * Stand-in for the ControlPoint of the CyberLink UPnP library, which no registry serves: only the
 * members UPnPSearcherImpl calls. It sends SSDP M-SEARCH requests over UDP to the address in the
 * system property ssdp.address (host:port, default the standard SSDP group) and hands each answer
 * to the search response listeners.
 */
package org.cybergarage.upnp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

/**
 * Unlike the library's ControlPoint, which also listens for NOTIFY announcements on the multicast
 * group and serves event subscriptions, this stub only reads answers to its own searches on one
 * socket.
 */
public class ControlPoint implements Runnable {

	private final List<SearchResponseListener> listeners = new CopyOnWriteArrayList<SearchResponseListener>();

	private DatagramSocket socket;

	private InetSocketAddress ssdpAddress;

	public void addSearchResponseListener(SearchResponseListener listener) {
		listeners.add(listener);
	}

	public void removeSearchResponseListener(SearchResponseListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Opens the socket, starts the thread that reads the answers, and sends the first search.
	 */
	public boolean start(String target) {
		String[] address = System.getProperty("ssdp.address", "239.255.255.250:1900").split(":");
		ssdpAddress = new InetSocketAddress(address[0], Integer.parseInt(address[1]));
		try {
			socket = new DatagramSocket();
		} catch (IOException e) {
			return false;
		}
		new Thread(this, "SSDP search responses").start();
		return search(target);
	}

	public boolean search(String target) {
		String request = "M-SEARCH * HTTP/1.1\r\nHOST: " + ssdpAddress.getHostString() + ":" + ssdpAddress.getPort()
				+ "\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\nST: " + target + "\r\n\r\n";
		byte[] bytes = request.getBytes(StandardCharsets.US_ASCII);
		try {
			socket.send(new DatagramPacket(bytes, bytes.length, ssdpAddress));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * This stand-in keeps no list of devices, so none can expire.
	 */
	public void removeExpiredDevices() {
	}

	public boolean stop() {
		if (socket != null) {
			socket.close();
		}
		return true;
	}

	public void run() {
		DatagramSocket socket = this.socket;
		byte[] buffer = new byte[4096];
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				SSDPPacket ssdpPacket = new SSDPPacket(packet);
				for (SearchResponseListener listener : listeners) {
					listener.deviceSearchResponseReceived(ssdpPacket);
				}
			} catch (Exception e) {
			}
		}
	}
}
