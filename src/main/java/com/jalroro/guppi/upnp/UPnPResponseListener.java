/*
 * Callback that is handed each SSDP response packet as it arrives.
 */
package com.jalroro.guppi.upnp;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public interface UPnPResponseListener {
	void onReceiveResponsePacket(SSDPPacket ssdpPacket);
}
