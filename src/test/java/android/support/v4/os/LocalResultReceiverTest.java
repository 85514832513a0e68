/*
 * Checks that LocalResultReceiver forwards a result sent from the test thread to a ResultReceiver
 * built on its own HandlerThread, and that onReceiveResult then runs on that thread.
 */
package android.support.v4.os;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocalResultReceiverTest {

    @Test
    public void aResultSentFromAnotherThreadReachesTheReceiverOnItsHandlersThread() throws Exception {
        HandlerThread thread = new HandlerThread("receiver");
        thread.start();
        // The queue has room for one result, and poll waits up to five seconds so the delivery,
        // which arrives on another thread, can land.
        final BlockingQueue<String> received = new ArrayBlockingQueue<String>(1);
        ResultReceiver receiver = new ResultReceiver(new Handler(thread.getLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                received.add(resultCode + " " + Thread.currentThread().getName());
            }
        };
        new LocalResultReceiver(receiver).send(7, null);
        // The string joins the result code 7 with the thread name "receiver", so one assertion
        // checks both the code and the thread that ran the callback.
        assertEquals("7 receiver", received.poll(5, TimeUnit.SECONDS));
        thread.quit();
    }
}
