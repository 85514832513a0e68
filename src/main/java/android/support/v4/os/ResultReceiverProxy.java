package android.support.v4.os;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IResultReceiver for a binder of another process. send writes what ResultReceiverStub.onTransact
 * reads, in the same order, and does not wait for the other side.
 */
final class ResultReceiverProxy implements IResultReceiver {

	private final IBinder remote;

	ResultReceiverProxy(IBinder remote) {
		this.remote = remote;
	}

	public IBinder asBinder() {
		return remote;
	}

	public final void send(int resultCode, Bundle resultData) throws RemoteException {
		Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
			data.writeInt(resultCode);
			if (resultData != null) {
				data.writeInt(1);
				resultData.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
		} finally {
			data.recycle();
		}
	}
}
