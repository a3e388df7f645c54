/*
 * Defines a Binder callback interface that delivers push messages across processes, with a stub
 * for the receiving side and a proxy for the sending side. The sender calls onReceive or
 * onReceiveList on the proxy. The receiver's ReceiveMessageStub unpacks the Parcel in onTransact
 * and runs its own implementation.
 */
package com.valleren.core.push.connection;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface IPushReceiveMessage extends IInterface
{
	public abstract void onReceive(String sourceId, String pushxml)
			throws RemoteException;

	public abstract void onReceiveList(String sourceId, List<String> pushxmls, String nodeName)
			throws RemoteException;

	public abstract class ReceiveMessageStub extends Binder
			implements IPushReceiveMessage
	{
		public ReceiveMessageStub()
		{
			attachInterface(this, "com.valleren.core.protocol.pushserver.IPushReceiveMessage");
		}

		/**
		 * Works like the monitor's asInterface: null gives null, a local receiver is returned as
		 * is, and any other binder is wrapped in a proxy.
		 */
		public static IPushReceiveMessage asInterface(IBinder obj)
		{
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface("com.valleren.core.protocol.pushserver.IPushReceiveMessage");
			if ((iin != null) && ((iin instanceof IPushReceiveMessage))) {
				return (IPushReceiveMessage)iin;
			}
			return new ReceiveMessageProxy(obj);
		}

		public IBinder asBinder()
		{
			return this;
		}
		
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case 1:
				data.enforceInterface("com.valleren.core.protocol.pushserver.IPushReceiveMessage");
				// The two strings are read in the order the proxy writes them: sourceId, then
				// pushxml.
				onReceive(data.readString(), data.readString());
				reply.writeNoException();
				return true;

			case 2:
				data.enforceInterface("com.valleren.core.protocol.pushserver.IPushReceiveMessage");
				String _arg0 = data.readString();
				// The caller does not send the list. The implementation gets an empty list to
				// fill, and its contents are written into the reply after the call, so pushxmls
				// works as an output parameter.
				List<String> _arg1 = new ArrayList<String>();
				onReceiveList(_arg0, _arg1, data.readString());
				reply.writeNoException();
				reply.writeStringList(_arg1);
				return true;

			case 1598968902:
				reply.writeString("com.valleren.core.protocol.pushserver.IPushReceiveMessage");
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class ReceiveMessageProxy
				implements IPushReceiveMessage
		{
			private IBinder remote;

			ReceiveMessageProxy(IBinder remote)
			{
				this.remote = remote;
			}

			public IBinder asBinder() {
				return this.remote;
			}

			public void onReceive(String sourceId, String pushxml)
					throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.valleren.core.protocol.pushserver.IPushReceiveMessage");
					_data.writeString(sourceId);
					_data.writeString(pushxml);
					this.remote.transact(1, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void onReceiveList(String sourceId, List<String> pushxmls, String nodeName)
					throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.valleren.core.protocol.pushserver.IPushReceiveMessage");
					_data.writeString(sourceId);
					_data.writeString(nodeName);
					this.remote.transact(2, _data, _reply, 0);
					_reply.readException();
					// Only sourceId and nodeName go out, and this fills the caller's pushxmls from
					// the list the receiver filled.
					_reply.readStringList(pushxmls);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
