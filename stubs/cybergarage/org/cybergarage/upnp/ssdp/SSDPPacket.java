/*
 * Stand-in for the CyberLink UPnP library's SSDPPacket, which no registry serves: one SSDP answer,
 * its headers and the address of its sender.
 */
package org.cybergarage.upnp.ssdp;

import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SSDPPacket {

	private final String remoteAddress;

	private final Map<String, String> headers = new HashMap<String, String>();

	public SSDPPacket(DatagramPacket packet) {
		remoteAddress = packet.getAddress().getHostAddress();
		String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.US_ASCII);
		for (String line : text.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				headers.put(line.substring(0, colon).trim().toUpperCase(), line.substring(colon + 1).trim());
			}
		}
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public String getLocation() {
		return headers.get("LOCATION");
	}
}
