/*
 * Contract for a repeating device search whose responses reach a listener while it runs.
 */
package com.jalroro.guppi.upnp;

public interface UPnPSearcher {
	void close();
	void setTarget(String target);
	String getTarget();
	boolean isRun();
	void start();
	void stop();
	void setOnResponseListener(UPnPResponseListener listener);
}
