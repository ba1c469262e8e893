/*
 * Declares a one-method binder interface, sendMessage(String), with both ends. Stub is the service
 * side: it attaches itself under DESCRIPTOR, and onTransact unpacks TRANSACTION_sendMessage into
 * sendMessage. asInterface hands in-process callers the Stub itself and wraps remote binders in
 * Proxy, which parcels the string and waits for the reply. Both sides must write and read the
 * interface token and string in the same order.
 */
package com.jalroro.guppi.service.samsung;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

//**************************************************************
//  AIDL
//**************************************************************
public interface GuppiServiceAidl extends IInterface{
	public static abstract class Stub extends Binder implements GuppiServiceAidl{
		private static final String DESCRIPTOR = "com.jalroro.guppi.service.samsung.GuppiServiceAidl";
		
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public static GuppiServiceAidl asInterface(IBinder obj){
			
			if(obj == null){
				return null;
				
			}
			
			// queryLocalInterface returns the attached Stub when it lives in this process, so the
			// call skips parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if(iin != null && iin instanceof GuppiServiceAidl){
				return (GuppiServiceAidl )iin;
			}
			
			return new Proxy(obj);
		}
		@Override
		public IBinder asBinder() {
			return this;
		}
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			
			switch (code) {
			
				case INTERFACE_TRANSACTION: {
					// Answers descriptor queries from the framework.
					reply.writeString(DESCRIPTOR);
					return true;
				}
				
				case TRANSACTION_sendMessage: {
					// Checks the token written by Proxy.sendMessage. A mismatch throws
					// SecurityException before any data is read.
					data.enforceInterface(DESCRIPTOR);
					String _arg0 = null;
					_arg0 = data.readString();
					this.sendMessage(_arg0);
					// Lets the caller's readException return normally.
					reply.writeNoException();
					return true;
				}
			
			}
			
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements GuppiServiceAidl {
			private IBinder mRemote;
			
			Proxy(IBinder remote) {
				mRemote = remote;
			}
			@Override
			public IBinder asBinder() {
				return mRemote;
			}
			
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			
			@Override
			public void sendMessage(String m) throws RemoteException {
				
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				
				try{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(m);
					// Flag 0 makes the call synchronous, blocking until the service has handled
					// it.
					mRemote.transact(Stub.TRANSACTION_sendMessage, _data, _reply, 0);
					_reply.readException();
					
				}finally{
					// Recycled in finally, so both parcels return to the pool even when transact
					// throws.
					_reply.recycle();
					_data.recycle();
				}
				
			}
		}
		
		/**
		 * The first code in the app-defined range. Proxy and onTransact must both use it.
		 */
		static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION;
	}
	
	public void sendMessage(String m) throws RemoteException;
}
