package com.jalroro.guppi.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.jalroro.guppi.Guppi;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Collection;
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
	private LinkedBlockingQueue<String>	messageQueue	= new LinkedBlockingQueue<String>();
	private boolean 		isReceivedASK	= true;
	private GuppiWebsocketReceiver receiver = new GuppiWebsocketReceiver();
	
	private static final int HANDLER_WHAT_RECEIVE_DATA			= 1200;
	private static final int HANDLER_WHAT_CLOSE_HANDSHAKE			= 1210;
	
	public GuppiWebsocketServer (Context context, InetSocketAddress address) throws UnknownHostException {
		super(address);
		try {
			this.context	= context;
			this.address	= address;
			
			this.context.registerReceiver(receiver, new IntentFilter("com.jalroro.guppi.samsung.ws.resume"), Guppi.PERMISSION, null);
			this.context.registerReceiver(receiver, new IntentFilter("com.jalroro.guppi.samsung.ws.pause"), Guppi.PERMISSION, null);
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	@Override
	public void onOpen(WebSocket arg0, ClientHandshake arg1) {
		
		try {
			isReceivedASK = true;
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
				"========================= onMessage   " + message + ", " + isReceivedASK );
		try {
			if(intent == null && isReceivedASK) {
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
	public void onClose(WebSocket arg0, int arg1, String arg2, boolean arg3) {
		if(debug) Log.d(Guppi.TAG_NAME,"WebServer onClientClose");
		isReceivedASK = true;
		context.sendBroadcast(new Intent("com.jalroro.guppi.samsung.ws.close"));
		isStarted = false;
	}

	@Override
	public void onError(WebSocket conn, Exception e) {
		e.printStackTrace();
		isStarted = false;
	}

	public synchronized void  setData(String data) {
		try {
			Collection<WebSocket> cons = connections();
			for (WebSocket temp : cons)
				temp.send(data);
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	
	public void setStop() {
		try {
			Collection<WebSocket> cons = connections();
			for (WebSocket temp : cons) {
				temp.close();
			}
			
			stop();
			isStarted = false;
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
					for(int i = 0; i < length; i++) {
						Intent intent1 = new Intent("com.jalroro.guppi.samsung.ws.receive");
						intent1.putExtra("DATA", messageQueue.poll());
						context.sendBroadcast(intent1, Guppi.PERMISSION);
					}
					isReceivedASK = true;
				} else if(intent.getAction().equals("com.jalroro.guppi.samsung.ws.pause")) {
					isReceivedASK = false;
				}
			}
		}
	}
}
