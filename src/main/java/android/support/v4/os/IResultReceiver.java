/*
 * Binder interface with one call, send, that carries a result code and an optional Bundle.
 */
package android.support.v4.os;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
	void send(int resultCode, Bundle resultData)
			throws RemoteException;
}
