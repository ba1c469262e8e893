/*
 * Runs a WebSocket server that turns client events into Android broadcasts. Open and close are
 * broadcast plainly, and each text message becomes a receive intent carrying the text in the DATA
 * extra, limited to holders of Guppi.PERMISSION. An inner receiver listens for pause and resume
 * broadcasts: while paused, incoming messages are queued, and on resume they are replayed in
 * arrival order. onMessage and the receiver lock the server instance, so queueing and draining
 * never interleave. setStop closes clients, stops the server and unregisters the receiver.
 */
package com.jalroro.guppi.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.jalroro.guppi.Guppi;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.concurrent.LinkedBlockingQueue;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class GuppiWebsocketServer extends WebSocketServer {

	private InetSocketAddress address		= null;
	
	private boolean			debug           = true;
	private boolean			isStarted		= false;
	private Context			context			= null;
	private Intent			intent 			= null;
	/**
	 * Holds messages that arrive while paused, until the next resume broadcast.
	 */
	private LinkedBlockingQueue<String>	messageQueue	= new LinkedBlockingQueue<String>();
	/**
	 * Starts true, so messages are delivered directly until a pause broadcast arrives.
	 */
	private boolean 		isResumed	= true;
	private GuppiWebsocketReceiver receiver = new GuppiWebsocketReceiver();
	
	private static final int HANDLER_WHAT_RECEIVE_DATA			= 1200;
	private static final int HANDLER_WHAT_CLOSE_HANDSHAKE			= 1210;
	
	public GuppiWebsocketServer (Context context, InetSocketAddress address) throws UnknownHostException {
		super(address);
		try {
			this.context	= context;
			this.address	= address;
			
			// Both actions go to one receiver, and only senders holding Guppi.PERMISSION can reach
			// it.
			this.context.registerReceiver(receiver, new IntentFilter("com.jalroro.guppi.samsung.ws.resume"), Guppi.PERMISSION, null);
			this.context.registerReceiver(receiver, new IntentFilter("com.jalroro.guppi.samsung.ws.pause"), Guppi.PERMISSION, null);
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		
		try {
			isResumed = true;
			if(debug) Log.d(Guppi.TAG_NAME,"WebServer onClientOpen");
			intent = new Intent("com.jalroro.guppi.samsung.ws.open");
			context.sendBroadcast(intent);
			intent = null;
			isStarted = true;
		} catch (Exception error) {
			error.printStackTrace();
		}

	}

	@Override
	public synchronized void onMessage(WebSocket ws, String message) {
		if(debug) Log.d(Guppi.TAG_NAME,
				"========================= onMessage   " + message + ", " + isResumed );
		try {
			if(intent == null && isResumed) {
				intent = new Intent("com.jalroro.guppi.samsung.ws.receive");
				intent.putExtra("DATA", message);
				context.sendBroadcast(intent, Guppi.PERMISSION);
				intent = null;
			} else {
				messageQueue.add(message);
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		if(debug) Log.d(Guppi.TAG_NAME,"WebServer onClientClose");
		// Resets to resumed so a later client gets direct delivery; anything still queued waits
		// for a resume broadcast.
		isResumed = true;
		context.sendBroadcast(new Intent("com.jalroro.guppi.samsung.ws.close"));
		isStarted = false;
	}

	@Override
	public void onError(WebSocket conn, Exception e) {
		e.printStackTrace();
		isStarted = false;
	}

	/**
	 * Sends the same text to every connected client; an exception ends the loop, so later clients
	 * may miss it.
	 */
	public synchronized void  setData(String data) {
		try {
			for (WebSocket connection : connections())
				connection.send(data);
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	
	public void setStop() {
		try {
			for (WebSocket connection : connections()) {
				connection.close();
			}
			
			stop();
			isStarted = false;
			// The receiver is nulled after unregistering, so a second call does not unregister it
			// again.
			if (receiver != null) {
				context.unregisterReceiver(receiver);
			}
			receiver = null;
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	
	public synchronized void setDebug(boolean b){
		debug = b;
	}
	
	/**
	 * Counts live connections rather than reading the isStarted field.
	 */
	public boolean isStarted(){
		return connections().size()>0;
	}
	
	public int getSize(){
		return connections().size();
	}
		
	class GuppiWebsocketReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (GuppiWebsocketServer.this) {
				if(intent.getAction().equals("com.jalroro.guppi.samsung.ws.resume")) {
					// Deliver the messages queued while paused
					int length = messageQueue.size();
					// The length is captured first and the lock blocks onMessage, so exactly the
					// queued messages are polled, oldest first.
					for(int i = 0; i < length; i++) {
						Intent intentReceive = new Intent("com.jalroro.guppi.samsung.ws.receive");
						intentReceive.putExtra("DATA", messageQueue.poll());
						context.sendBroadcast(intentReceive, Guppi.PERMISSION);
					}
					isResumed = true;
				} else if(intent.getAction().equals("com.jalroro.guppi.samsung.ws.pause")) {
					isResumed = false;
				}
			}
		}
	}
}
