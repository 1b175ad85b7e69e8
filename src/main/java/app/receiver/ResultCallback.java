/*
 * Binder callback carrying one result code and an optional Bundle across processes. Stub is the
 * receiving side: it registers itself under a fixed descriptor and unpacks incoming transactions
 * into onResult. asInterface returns the local object when the binder lives in this process and
 * wraps any other binder in Proxy.
 */
package app.receiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ResultCallback extends IInterface {

    void onResult(int code, Bundle data);

    abstract class Stub extends Binder implements ResultCallback {

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to
            // same-process callers, so asInterface skips the Proxy.
            this.attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        public static ResultCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("android.support.v4.os.IResultReceiver");
                // A non-null local interface means the binder is in this process; the instanceof
                // check keeps an unrelated local implementation from being cast.
                return iin != null && iin instanceof ResultCallback ? (ResultCallback) iin : new Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the standard descriptor query so a peer can check which interface
                    // this binder implements.
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                case FIRST_CALL_TRANSACTION:
                    // Rejects a transaction whose header names a different interface descriptor.
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    int resultCode = data.readInt();
                    Bundle resultData;
                    // The int before the Bundle marks presence: 0 means the sender wrote null, any
                    // other value means a Bundle follows.
                    if (0 != data.readInt()) {
                        resultData = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        resultData = null;
                    }

                    this.onResult(resultCode, resultData);
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ResultCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(int code, Bundle data) {
            }
        }
    }
}
