/*
 * Checks three helpers under Robolectric: alignToStep against worked values and a zero step; the
 * binder that a parceled ResultReceiver writes, which must resolve to a local ResultCallback.Stub
 * and accept a send transaction; and ThreadUtils.execute, which must take a null task and run a
 * real one on another thread.
 */
package app;

import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.math.ModuloMath;
import app.receiver.ResultCallback;
import app.receiver.ResultReceiver;
import app.util.ThreadUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The app.* helpers: step alignment, the result receiver's binder, the background executor. */
@RunWith(RobolectricTestRunner.class)
public class AppHelpersTest {

    @Test
    public void alignToStepKeepsTheTargetOnTheReferencesGrid() {
        // 17 lies 14 past 3, and 14 is 4 over a multiple of 5, so the result steps back to 13. 2
        // lies before 3, against the positive step, and comes back unchanged. With step -3, -4
        // lies 14 below 10 and lands on -2, four steps of 3 below 10, while 11 lies against the
        // step and stays.
        assertEquals(13, ModuloMath.alignToStep(3, 17, 5));
        assertEquals(2, ModuloMath.alignToStep(3, 2, 5));
        assertEquals(-2, ModuloMath.alignToStep(10, -4, -3));
        assertEquals(11, ModuloMath.alignToStep(10, 11, -3));
        // The message text is pinned as well as the exception type.
        assertEquals("Step is zero.",
                assertThrows(IllegalArgumentException.class, () -> ModuloMath.alignToStep(1, 2, 0)).getMessage());
    }

    @Test
    public void aParceledReceiverHandsOnItsLocalCallback() throws Exception {
        // An empty parcel is enough to build the receiver; the binder it then writes is checked to
        // resolve to a local Stub rather than a proxy.
        ResultReceiver receiver = ResultReceiver.CREATOR.createFromParcel(Parcel.obtain());
        Parcel parcel = Parcel.obtain();
        receiver.writeToParcel(parcel, 0);
        // Rewinds so the read starts at the binder just written.
        parcel.setDataPosition(0);
        IBinder binder = parcel.readStrongBinder();
        assertTrue(ResultCallback.Stub.asInterface(binder) instanceof ResultCallback.Stub);

        Parcel data = Parcel.obtain();
        // The token, result code 7 and a 0 for an absent Bundle follow the layout that AIDL gives
        // send(int, Bundle). Transaction 1 is the first AIDL method, and transact returns true
        // only if the stub handled it.
        data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
        data.writeInt(7);
        data.writeInt(0);
        data.setDataPosition(0);
        assertTrue(binder.transact(1, data, null, 0));
    }

    @Test
    public void executeRunsTheTaskOffTheCallersThread() throws Exception {
        CompletableFuture<Thread> ran = new CompletableFuture<>();
        // A null task must be accepted without throwing.
        ThreadUtils.execute(null);
        ThreadUtils.execute(() -> ran.complete(Thread.currentThread()));
        // The future holds the thread that ran the task, and get waits at most 5 seconds for it.
        assertNotSame(Thread.currentThread(), ran.get(5, TimeUnit.SECONDS));
    }
}
