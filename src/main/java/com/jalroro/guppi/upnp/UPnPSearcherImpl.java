/*
 * Builds a UPnP control point on construction and schedules itself on a daemon timer that repeats
 * the search for the target every second. Each search response first triggers an HTTP fetch of the
 * responder's description to pick a port, and only then goes to the listener, and only while the
 * run flag is set. close cancels the timer and stops the control point. start and stop only toggle
 * the flag, so searching continues while stopped.
 */
package com.jalroro.guppi.upnp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.ParserException;
import org.cybergarage.xml.parser.JaxpParser;

/**
 * A UPnPSearcherImpl sends a udp packet via broadcast(multicast) for searching tvs,
 * receives the udp packet responded from a tv then put it into a callback passed by the programmer.
 * @see UPnPSearcher
 *
 */
public class UPnPSearcherImpl extends TimerTask implements UPnPSearcher, SearchResponseListener {
	
	/**
	 * Chosen when the fourth comma-separated entry of the description's sec:ProductCap is Y2014;
	 * otherwise 80 is used.
	 */
	private static final int PORT_AFTER_2014 = 8080;
	private static final int PORT_BEFORE_2014 = 80;
	
	private String target;
	private ControlPoint controlPoint;
	private UPnPResponseListener listener;
    private Timer timer;
    private boolean isRun = true;
    /**
     * Shared across all responses, so it reflects the last description that parsed; it stays
     * unchanged when a fetch or parse fails.
     */
    private int portNumber = PORT_BEFORE_2014;
    
    public UPnPSearcherImpl(String target) {
    	try {
    		this.target = target;
            if (controlPoint == null) {
            	controlPoint = new ControlPoint();
            	controlPoint.addSearchResponseListener(this);
            	controlPoint.start(target);
            }
            if (timer == null) {
            	// A daemon timer does not keep the JVM alive; delay 0 sends the first search at
            	// once, then run repeats it every 1000 ms.
            	timer = new Timer(true);
            	timer.schedule(this, 0, 1000);
            }
    	} catch (Exception error) {
    		error.printStackTrace();
    	}
    }
    
    public void close() {
    	if (timer != null) timer.cancel();
    	timer = null;
    	if (controlPoint != null) {
    		controlPoint.removeSearchResponseListener(this);
    		controlPoint.removeExpiredDevices();
        	controlPoint.stop();
    	}
    	controlPoint = null;
    	isRun = false;
    }
    
    /**
     * Timer callback that reads the current target each time, so setTarget changes the next
     * search. Exceptions are swallowed so that one failed search does not end the timer thread.
     */
    public void run() {
    	try {
    		if (controlPoint != null) {
    			controlPoint.search(target);
    		}
    	} catch (Exception error) {
    		
    	}
    }
    
    public void start() {
    	if (!isRun) isRun = true;
    }
    
    public void stop() {
    	if (isRun) isRun = false;
    }

	public void setOnResponseListener(UPnPResponseListener listener) {
		this.listener = listener;
	}

	/**
	 * The blocking HTTP fetch runs before notifying, so getTVPortNumber already reflects this
	 * responder when the listener is called.
	 */
	public void deviceSearchResponseReceived(SSDPPacket ssdpPacket) {
		setPortNumber(ssdpPacket);
		if (listener != null && isRun) {
			listener.onReceiveResponsePacket(ssdpPacket);
		}
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTarget() {
		return target;
	}

	public boolean isRun() {
		return isRun;
	}
	
	/**
	 * GETs the description XML at the packet's Location URL and reads sec:ProductCap under the
	 * device node. For example "a,b,c,Y2014" splits into four entries with index 3 equal to Y2014,
	 * giving 8080, while "a,b,c" has only three entries, giving 80. A non-200 status, an I/O error
	 * or a parse error leaves the port unchanged.
	 */
	private void setPortNumber(SSDPPacket ssdpPacket) {
		final String LOCATION = ssdpPacket.getLocation();
		HttpGet httpget = new HttpGet(LOCATION);
		DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpResponse response = null;
        try {
        	response = httpclient.execute(httpget);
        } catch (IOException e) {
        }
        if (response != null) {
        	final int STATUS_CODE = response.getStatusLine().getStatusCode();
        	if (STATUS_CODE == HttpStatus.SC_OK) {
        		InputStream input = null;
		        try {
		        	final JaxpParser parser = new JaxpParser();
		        	final HttpEntity ENTITY = response.getEntity();
			        input = ENTITY.getContent();
			        final Node NODE = parser.parse(input).getNode("device");
			        if (NODE != null) {
			        	final String PRODUCT_CAPABILITY = NODE.getNodeValue("sec:ProductCap");
			        	final String[] PRODUCT_CAPABILITIES = PRODUCT_CAPABILITY == null ? new String[0] : PRODUCT_CAPABILITY.split(",");
			        	if (PRODUCT_CAPABILITIES.length > 3 && PRODUCT_CAPABILITIES[3].equals("Y2014")) {
			        		portNumber = PORT_AFTER_2014;
			        	} else {
			        		portNumber = PORT_BEFORE_2014;
			        	}
			        }
	        	} catch (IOException error) {
	        	} catch (ParserException error) {
	        	} finally {
	        		if (input != null) {
	    				try {
	    					input.close();
	    				} catch (Exception error) {
	    				}
	    			}
	        	}
        	}
        }
        // Releases the client's connections whether or not the request succeeded.
        httpclient.getConnectionManager().shutdown();
	}
	
	public int getTVPortNumber() {
		return portNumber;
	}
	
	/**
	 * Fires a POST, discards the response and swallows failures. Headers pair by index, so
	 * headerValue must be at least as long as headerField.
	 */
	public void sendData(String url, String[] headerField, String[] headerValue) {
		HttpPost httpRequest = new HttpPost(url);
		
		for (int i = 0; i < headerField.length; ++i) {
			httpRequest.setHeader(headerField[i], headerValue[i]);
		}
		
		DefaultHttpClient httpclient = new DefaultHttpClient();
		final int SOCKET_TIMEOUT = 3000;
		final int CONNECTION_TIMEOUT = 3000;
		
		// Connect and read timeouts are each 3000 ms, which bounds how long a call can block.
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, SOCKET_TIMEOUT);
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), SOCKET_TIMEOUT);
		
		try {
			httpclient.execute(httpRequest);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		httpclient.getConnectionManager().shutdown();
	}
}
