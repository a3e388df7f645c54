/*
 * Defines a Binder interface for talking to a push connection service across processes, with a
 * hand-written stub and proxy. A caller turns an IBinder into an IPushMonitor with asInterface and
 * calls methods on the result. Each proxy call is written into a Parcel under a numbered
 * transaction code. The service side extends PushMonitorStub, whose onTransact reads the same
 * Parcel layout and calls the real implementation. Stub and proxy must agree on each code, the
 * descriptor string and the order of values in every Parcel, or calls reach the wrong method or
 * fail the interface check.
 */
package com.valleren.core.push.connection;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPushMonitor extends IInterface
{
	public abstract String getClientId()
			throws RemoteException;

	public abstract void setHeartbeatInterval(int time)
			throws RemoteException;

	public abstract boolean addReceiver(IPushReceiveMessage receiver)
			throws RemoteException;

	public abstract boolean addAccount(String id)
			throws RemoteException;

	public abstract int getConnectionState()
			throws RemoteException;

	public abstract boolean removeReceiver(IPushReceiveMessage receiver)
			throws RemoteException;

	public abstract boolean removeAccount(String id)
			throws RemoteException;

	public abstract boolean hasAccount(String id)
			throws RemoteException;

	/**
	 * Service side of the interface: subclasses implement the abstract methods, and the stub
	 * itself is the Binder handed to other processes.
	 */
	public static abstract class PushMonitorStub extends Binder
			implements IPushMonitor
	{
		public PushMonitorStub()
		{
			// Registers this object under the descriptor so queryLocalInterface in the same
			// process finds it and asInterface can skip the proxy.
			attachInterface(this, "com.valleren.core.protocol.pushserver.IPushMonitor");
		}

		/**
		 * Returns null for a null binder and the local object itself when the binder lives in this
		 * process. Any other binder gets a proxy that sends every call through transact.
		 */
		public static IPushMonitor asInterface(IBinder obj)
		{
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface("com.valleren.core.protocol.pushserver.IPushMonitor");
			if ((iin != null) && ((iin instanceof IPushMonitor))) {
				return (IPushMonitor)iin;
			}
			return new PushMonitorProxy(obj);
		}

		public IBinder asBinder()
		{
			return this;
		}
		
		/**
		 * Codes map as 1 getClientId, 2 addReceiver, 3 removeReceiver, 4 addAccount, 5
		 * getConnectionState, 6 setHeartbeatInterval, 7 removeAccount, 8 hasAccount, which is not
		 * the declaration order, so a new method needs a fresh code on both sides. Each case
		 * checks the interface token, calls the implementation, then writes writeNoException
		 * before any result so the proxy's readException sees a clean header.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case 1:
				data.enforceInterface("com.valleren.core.protocol.pushserver.IPushMonitor");
				String s = getClientId();
				reply.writeNoException();
				reply.writeString(s);
				return true;

			case 2:
				data.enforceInterface("com.valleren.core.protocol.pushserver.IPushMonitor");
				// The incoming binder is wrapped with IPushReceiveMessage's asInterface, giving
				// either the local receiver or a proxy that calls back into the registering
				// process.
				boolean _result = addReceiver(IPushReceiveMessage.ReceiveMessageStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				// Booleans travel as int 1 or 0, and the proxy treats any nonzero value as true.
				reply.writeInt(_result ? 1 : 0);
				return true;

			case 3:
				data.enforceInterface("com.valleren.core.protocol.pushserver.IPushMonitor");
				boolean _result1 = removeReceiver(IPushReceiveMessage.ReceiveMessageStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(_result1 ? 1 : 0);
				return true;

			case 4:
				data.enforceInterface("com.valleren.core.protocol.pushserver.IPushMonitor");
				boolean _result2 = addAccount(data.readString());
				reply.writeNoException();
				reply.writeInt(_result2 ? 1 : 0);
				return true;

			case 5:
				data.enforceInterface("com.valleren.core.protocol.pushserver.IPushMonitor");
				int _result3 = getConnectionState();
				reply.writeNoException();
				reply.writeInt(_result3);
				return true;

			case 6:
				data.enforceInterface("com.valleren.core.protocol.pushserver.IPushMonitor");
				// No result is written for this code, so the proxy reads only the exception
				// header.
				setHeartbeatInterval(data.readInt());
				reply.writeNoException();
				return true;

			case 7:
				data.enforceInterface("com.valleren.core.protocol.pushserver.IPushMonitor");
				boolean _result4 = removeAccount(data.readString());
				reply.writeNoException();
				reply.writeInt(_result4 ? 1 : 0);
				return true;

			case 8:
				data.enforceInterface("com.valleren.core.protocol.pushserver.IPushMonitor");
				boolean _result5 = hasAccount(data.readString());
				reply.writeNoException();
				reply.writeInt(_result5 ? 1 : 0);
				return true;

			// This code is answered with the descriptor string alone and no interface check, so a
			// caller can ask which interface this object implements.
			case 1598968902:
				reply.writeString("com.valleren.core.protocol.pushserver.IPushMonitor");
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client side of the interface: it holds the remote binder and turns each method into a
		 * transact call with flags 0, so each call blocks until the service replies.
		 */
		private static class PushMonitorProxy
				implements IPushMonitor
		{
			private IBinder remote;

			PushMonitorProxy(IBinder remote)
			{
				this.remote = remote;
			}

			public IBinder asBinder() {
				return this.remote;
			}

			public String getClientId() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// Every proxy call writes the interface token first because the stub's
					// enforceInterface rejects Parcels without it. readException then rethrows any
					// exception the service reported, before the result is read.
					_data.writeInterfaceToken("com.valleren.core.protocol.pushserver.IPushMonitor");
					this.remote.transact(1, _data, _reply, 0);
					_reply.readException();
					String _result = _reply.readString();
					return _result;
				} finally {
					// Both Parcels are recycled in finally, even when transact or readException
					// throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			public void setHeartbeatInterval(int time)
					throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.valleren.core.protocol.pushserver.IPushMonitor");
					_data.writeInt(time);
					this.remote.transact(6, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public boolean addReceiver(IPushReceiveMessage receiver)
					throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					boolean _result;
					_data.writeInterfaceToken("com.valleren.core.protocol.pushserver.IPushMonitor");
					// A null receiver is sent as a null binder, which the stub's asInterface turns
					// back into null.
					_data.writeStrongBinder(receiver != null ? receiver.asBinder() : null);
					this.remote.transact(2, _data, _reply, 0);
					_reply.readException();
					// Example: a reply int of 1 gives true and 0 gives false.
					if (_reply.readInt() != 0)
						_result = true;
					else
						_result = false;
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public boolean addAccount(String id) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					boolean _result;
					_data.writeInterfaceToken("com.valleren.core.protocol.pushserver.IPushMonitor");
					_data.writeString(id);
					this.remote.transact(4, _data, _reply, 0);
					_reply.readException();
					if (_reply.readInt() != 0)
						_result = true;
					else
						_result = false;
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int getConnectionState() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.valleren.core.protocol.pushserver.IPushMonitor");
					this.remote.transact(5, _data, _reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public boolean removeReceiver(IPushReceiveMessage receiver)
					throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					boolean _result;
					_data.writeInterfaceToken("com.valleren.core.protocol.pushserver.IPushMonitor");
					_data.writeStrongBinder(receiver != null ? receiver.asBinder() : null);
					this.remote.transact(3, _data, _reply, 0);
					_reply.readException();
					if (_reply.readInt() != 0)
						_result = true;
					else
						_result = false;
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public boolean removeAccount(String id) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					boolean _result;
					_data.writeInterfaceToken("com.valleren.core.protocol.pushserver.IPushMonitor");
					_data.writeString(id);
					this.remote.transact(7, _data, _reply, 0);
					_reply.readException();
					if (_reply.readInt() != 0)
						_result = true;
					else
						_result = false;
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public boolean hasAccount(String id) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					boolean _result;
					_data.writeInterfaceToken("com.valleren.core.protocol.pushserver.IPushMonitor");
					_data.writeString(id);
					this.remote.transact(8, _data, _reply, 0);
					_reply.readException();
					if (_reply.readInt() != 0)
						_result = true;
					else
						_result = false;
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
