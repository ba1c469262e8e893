/*
 * Runs two local servers for a connecting client, a websocket server on a fixed port and an XHR
 * server, and links them to the rest of the app through broadcasts and a binder. onCreate starts
 * both servers, commits a started flag to shared preferences and registers one receiver for the
 * app's control actions. Incoming data reaches handlerService, which rebroadcasts it and remembers
 * which transport delivered it. Outgoing data from the "send" broadcast or the binder's
 * sendMessage goes through send, which picks the server by that remembered mode. onDestroy tears
 * these pieces down.
 */
package com.jalroro.guppi.service.samsung;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import com.jalroro.guppi.Guppi;
import com.jalroro.guppi.net.GuppiAjax;
import com.jalroro.guppi.net.GuppiXHRServer;
import com.jalroro.guppi.websocket.GuppiWebsocketServer;

import java.io.File;
import java.net.InetSocketAddress;

@SuppressLint("HandlerLeak")
public class GuppiService extends Service{
	
	private static final boolean debug = false;

	/**
	 * Values for mode. Replies go over whichever transport delivered data most recently.
	 */
	private static final int MODE_WEBSOCKET = 0;
	
	private static final int MODE_XHR = 1;
	
	private static final int WEBSOCKET_PORT = 42109;
	
	/**
	 * The single-argument InetSocketAddress binds the wildcard address, so the websocket server
	 * listens on every local interface at WEBSOCKET_PORT.
	 */
	private static InetSocketAddress address = new InetSocketAddress(WEBSOCKET_PORT);
	
	private GuppiService self = this;
	
	private GuppiServiceBroadcastReceiver receiver = null;
	
	private GuppiWebsocketServer webSocketServer = null;

	private GuppiXHRServer xhrServer = null;
	
	private GuppiAjax ajax = null;
	
	private SharedPreferences pref = null;
	
	private SharedPreferences.Editor editor = null;
	
	/**
	 * Starts as websocket. Only handlerService changes it, when data arrives over either
	 * transport.
	 */
	private int mode = MODE_WEBSOCKET;
	
	private ConnectivityManager connectivityManager = null;
	
	private HandlerThread thread = null;
	

	@Override
	public void onCreate() {
		super.onCreate();
		
		try{
			
        	// Only started here and quit in onDestroy.
        	thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        	thread.start();
        	
        	pref = getSharedPreferences("GUPPI", Activity.MODE_PRIVATE);
			editor = pref.edit();
				
			editor.putBoolean("SERVER_IS_STARTED", true);
			// commit writes synchronously, so the flag is stored before either server starts.
			editor.commit();
			
			// startWebsocketServer swallows its own exceptions, so a failure there does not stop
			// the XHR server below from starting.
			startWebsocketServer();
			
			xhrServer = new GuppiXHRServer(GuppiService.this);
			xhrServer.start();
			// "OPEN" is the first data handed to the XHR server, paired with "EXIT" in onDestroy.
			xhrServer.setData("OPEN");
			
			ajax = new GuppiAjax(GuppiService.this);
			
			receiver = new GuppiServiceBroadcastReceiver();
			// Only senders holding Guppi.PERMISSION reach these actions. The one receiver is
			// registered once per action, and the single unregisterReceiver call in onDestroy
			// removes all of them.
			registerReceiver(receiver, new IntentFilter("com.jalroro.guppi.samsung.start"), Guppi.PERMISSION, null);
			registerReceiver(receiver, new IntentFilter("com.jalroro.guppi.samsung.stop"), Guppi.PERMISSION, null);
			registerReceiver(receiver, new IntentFilter("com.jalroro.guppi.samsung.send"), Guppi.PERMISSION, null);
			registerReceiver(receiver, new IntentFilter("com.jalroro.guppi.samsung.ajax.send"), Guppi.PERMISSION, null);
			registerReceiver(receiver, new IntentFilter("com.jalroro.guppi.samsung.connectioncheck"), Guppi.PERMISSION, null);
			registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
			
			if (pref == null) {
				pref = getSharedPreferences("GUPPI", Activity.MODE_PRIVATE);
				editor = pref.edit();
			}
			
			connectivityManager = (ConnectivityManager )self.getSystemService(Context.CONNECTIVITY_SERVICE);
			
		}catch(Exception exception){
			exception.printStackTrace();
		}
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed. The intent is
		// not read.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (pref == null) {
			pref = getSharedPreferences("GUPPI", Activity.MODE_PRIVATE);
			editor = pref.edit();
		}
		
		if (xhrServer != null) {
			// "EXIT" is queued before the server is interrupted below, giving the XHR server a
			// chance to pass it on.
			xhrServer.setData("EXIT");
		}
		
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		
		stopWebsocketServer();
		if (xhrServer != null) {
			xhrServer.interrupt();
		}
		
		if (thread != null) {
			thread.quit();
		}
		
		ajax = null;
		xhrServer = null;
		webSocketServer = null;
		
		pref = null;
		editor = null;
		
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Bound clients receive serviceAidl, whose sendMessage goes through send.
		return serviceAidl;
	}
	

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection conn, int flags) {
		// Whenever this service binds to another service, the websocket server is stopped first,
		// and nothing here restarts it.
		stopWebsocketServer();
		
		return super.bindService(service, conn, flags);
	}
	
	@Override
	public ComponentName startService(Intent service) {
		return super.startService(service);
	}
	

	@Override
	public boolean stopService(Intent name) {
		return super.stopService(name);
	}




	
	private void startWebsocketServer() {
		try{
			// The existing instance is reused and is started again only when it reports it is not
			// running.
			if (webSocketServer == null) {
				webSocketServer = new GuppiWebsocketServer(self.getApplicationContext(), address);
				webSocketServer.start();
			}else{
				if (!webSocketServer.isStarted()) {
					webSocketServer.start();
				}
			}
			
		}catch(Exception exception){
		}
	}
	
	private void stopWebsocketServer(){
		try{
			if(webSocketServer != null){
				// The instance is kept in the field, so a later startWebsocketServer restarts it
				// instead of creating a new one.
				webSocketServer.setStop();
			}
		}catch(Exception exception){
		}
	}
	
	private void send(String data){
		// In websocket mode, data is dropped silently when the server is absent or stopped. In XHR
		// mode it is always handed over when the server exists.
		if (mode == MODE_WEBSOCKET) {
			if (webSocketServer != null) {
				if (webSocketServer.isStarted()) {
					webSocketServer.setData(data);
				}
			}
		}else{
			if (xhrServer != null) {
				xhrServer.setData(data);
			}
		}
	}
	
	/**
	 * A Handler built with no Looper uses the looper of the constructing thread, which is the
	 * thread creating the service. msg.obj must be a String for codes 1030, 1130 and 20, or the
	 * cast throws.
	 */
	public Handler handlerService = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
				case 1030:		//websocket receive
					// Receipt switches mode, so the next send answers over the same transport.
					mode = MODE_WEBSOCKET;
					Intent intent = new Intent("com.jalroro.guppi.samsung.ws.receive");
			intent.putExtra("DATA", (String )msg.obj);
			sendBroadcast(intent, Guppi.PERMISSION);
					break;
					
					
				case 1130:		//xhr receive
					mode = MODE_XHR;
					Intent intentXhr = new Intent("com.jalroro.guppi.samsung.xhr.receive");
					intentXhr.putExtra("DATA", (String )msg.obj);
					sendBroadcast(intentXhr, Guppi.PERMISSION);
					break;
					
					
				case 1090:		//websocket close
					Intent intentClose = new Intent("com.jalroro.guppi.samsung.ws.close");
					// This broadcast carries no permission, unlike the receive broadcasts above.
					sendBroadcast(intentClose);
					break;
					
					
				case 20:		//send
					// Same routing as send(), but runs on the handler's thread.
					if(mode == MODE_WEBSOCKET){
						if(webSocketServer != null){
								if(webSocketServer.isStarted())
									webSocketServer.setData((String )msg.obj);
						}
					}else{
						if (xhrServer != null) {
							xhrServer.setData((String )msg.obj);
						}
					}
					
					break;
					
			}
		};
	};
	
	
	//**************************************************************
	//  브로드케스트 리시버
	//**************************************************************
	public class GuppiServiceBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				
				// Preferences are fetched again because onDestroy clears them.
				if (pref == null) {
					pref = getSharedPreferences("GUPPI", Activity.MODE_PRIVATE);
					editor = pref.edit();
				}
				
				String action = intent.getAction();
				
				if (action.equals("com.jalroro.guppi.samsung.start")) {		//서버시작(서비스시작)
					
				}else if (action.equals("com.jalroro.guppi.samsung.stop")) {	//서버중지(서비스중지)
					
				}else if(action.equals("com.jalroro.guppi.samsung.send")){			//전송
					send(intent.getStringExtra("DATA"));
				}else if(action.equals("com.jalroro.guppi.samsung.ajax.send")){
					
					// TYPE must be present. A missing TYPE throws NullPointerException, which the
					// catch below prints.
					if (intent.getStringExtra("TYPE").equals("SET_IPADDRESS")) {
						
						ajax.setIPAddress(intent.getStringExtra("URL"), intent.getStringExtra("IP"));
						
					}else if(intent.getStringExtra("TYPE").equals("GET_IMAGE_URL")){
						
						ajax.getImageURL(intent.getStringExtra("CODE"));
						
					}else if(intent.getStringExtra("TYPE").equals("UPLOAD_IMAGE")){
						
						ajax.uploadImage(intent.getStringExtra("SCREEN_MAC_ADDRESS"), 
										intent.getStringExtra("PHONE_MAC_ADDRESS"), 
										intent.getStringExtra("IMAGE_CODE"), 
										intent.getStringExtra("GUBUN"), 
										Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "B2", 
										intent.getStringExtra("FILE_NAME"));
						
					}
					
				}else if(action.equals("com.jalroro.guppi.samsung.connectioncheck")){			//연결종료 체크
					
					if (webSocketServer != null) {
						// With no connected websocket clients, a close broadcast goes out with
						// CHECK set, so listeners can tell it apart from the close sent by
						// handlerService.
						if(webSocketServer.getSize() == 0){
							Intent intentClose = new Intent("com.jalroro.guppi.samsung.ws.close");
							intentClose.putExtra("CHECK", "CHECK");
							sendBroadcast(intentClose);
						}
					}
					
					
				}else if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")){			//와이파이 끊기면 웹소켓 서버 중지
					// Only Wi-Fi is checked. When it becomes unavailable the websocket server
					// stops, and a later reconnect does not restart it here.
					NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				    if(!info.isAvailable()) {
				    	stopWebsocketServer();
				    }
				    
				}
				
			}catch(Exception exception){
				exception.printStackTrace();
			}
		}
	}
	
	
	//**************************************************************
	//  Binder
	//**************************************************************
	private GuppiServiceAidl.Stub serviceAidl = new GuppiServiceAidl.Stub(){
		@Override
		public void sendMessage(String m) throws RemoteException {
			// Calls from another process run on a binder thread and call send directly, not
			// through handlerService.
			send(m);
		}
	};
	
	
}
