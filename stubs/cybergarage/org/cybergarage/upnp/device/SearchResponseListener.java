/*
 * Stand-in for the CyberLink UPnP library's SearchResponseListener, which no registry serves.
 */
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public interface SearchResponseListener {
	void deviceSearchResponseReceived(SSDPPacket ssdpPacket);
}
