/*
 * Server side of the IResultReceiver binder interface: onTransact unpacks incoming transactions
 * and calls send, while asInterface gives callers either the local object or a proxy. Subclasses
 * supply send.
 */
package android.support.v4.os;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ResultReceiverStub extends Binder implements
		IResultReceiver {
	public ResultReceiverStub() {
		// Without this descriptor, queryLocalInterface would return null and even callers in the
		// same process would go through a proxy.
		this.attachInterface(this, "android.support.v4.os.IResultReceiver");
	}

	public static IResultReceiver asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		// Same-process callers get the local object; a binder from elsewhere is wrapped in a new
		// ResultReceiverProxy.
		IInterface iin = obj.queryLocalInterface("android.support.v4.os.IResultReceiver");
		if ((iin != null) && (iin instanceof IResultReceiver)) {
			return (IResultReceiver) iin;
		}
		return new ResultReceiverProxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		boolean rst = false;
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString("android.support.v4.os.IResultReceiver");
			rst = true;
			break;
		// send(int, Bundle)
		case 1:
			data.enforceInterface("android.support.v4.os.IResultReceiver");
			int resultCode = data.readInt();
			Bundle resultData = null;
			// A non-zero marker int means a Bundle follows; zero means send receives null.
			if (0 != data.readInt()) {
				resultData = Bundle.CREATOR.createFromParcel(data);
			}
			this.send(resultCode, resultData);
			rst = true;
			break;
		default:
			// Any other code goes to the default handling in Binder.
			rst = super.onTransact(code, data, reply, flags);

		}

		return rst;
	}
}
