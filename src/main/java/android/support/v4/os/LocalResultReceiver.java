/*
 * Binder stub that hands each incoming result to a ResultReceiver: it posts the result to that
 * receiver's handler when one is set, and otherwise calls onReceiveResult directly on the calling
 * thread.
 */
package android.support.v4.os;

import android.os.Bundle;
import android.os.Handler;

final class LocalResultReceiver extends ResultReceiverStub {

	private ResultReceiver resultReceiver;

	LocalResultReceiver(ResultReceiver receiver) {
		super();
		resultReceiver = receiver;
	}

	@Override
	public final void send(int resultCode, Bundle resultData) {
		Handler handler = this.resultReceiver.mHandler;
		if (handler != null) {
			handler.post(this.resultReceiver.new MyRunnable(resultCode, resultData));
		} else {
			this.resultReceiver.onReceiveResult(resultCode, resultData);
		}
	}

}
