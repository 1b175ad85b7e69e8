/*
 * Parcelable wrapper that moves a result callback binder between processes. Writing it lazily
 * creates a LocalReceiver stub and writes its binder; reading it back yields an instance whose
 * callback is that binder, reached locally or through a proxy. Results reaching LocalReceiver go
 * to onReceiveResult, posted through the handler when one is set.
 */
package app.receiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {
    ResultCallback callback;
    final Handler handler;
    final boolean isFinished;

    ResultReceiver(Parcel in) {
        this.isFinished = false;
        this.handler = null;
        // Stub.asInterface returns null when the parcel held a null binder.
        this.callback = ResultCallback.Stub.asInterface(in.readStrongBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The lock makes concurrent writes share one lazily created LocalReceiver rather than each
        // creating its own.
        synchronized (this) {
            if (this.callback == null) {
                // Only built when no callback exists; an instance read from a parcel already holds
                // the remote callback and writes that binder on unchanged.
                this.callback = new LocalReceiver();
            }

            dest.writeStrongBinder(this.callback.asBinder());
        }
    }

    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel in) {
            return new ResultReceiver(in);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };

    class LocalReceiver extends ResultCallback.Stub {
        LocalReceiver() {
        }

        @Override
        public void onResult(int resultCode, Bundle resultData) {
            // With a handler, delivery runs on the handler's thread; without one, onReceiveResult
            // runs on the thread that called onResult.
            if (ResultReceiver.this.handler != null) {
                ResultReceiver.this.handler.post(new ResultDelivery(resultCode, resultData));
            } else {
                ResultReceiver.this.onReceiveResult(resultCode, resultData);
            }
        }
    }

    /**
     * Carries one result over to the handler's thread.
     */
    class ResultDelivery implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultDelivery(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            ResultReceiver.this.onReceiveResult(this.resultCode, this.resultData);
        }
    }
}
