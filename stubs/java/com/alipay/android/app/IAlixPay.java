/*
 * Unlike a generated AIDL Stub, this Stub attaches no interface and overrides no onTransact, so
 * asInterface wraps even an in-process binder in Proxy, and no incoming transaction reaches Pay or
 * the callback methods.
 */
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the Alipay app's payment service interface (an AIDL interface of that app). Only
 * the calls the project makes are declared; the descriptor is the interface name, which the
 * project also uses as the service action.
 */
public interface IAlixPay extends IInterface {

    String Pay(String info) throws RemoteException;

    void registerCallback(IRemoteServiceCallback callback) throws RemoteException;

    void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IAlixPay {
        private static final String DESCRIPTOR = "com.alipay.android.app.IAlixPay";

        public static IAlixPay asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAlixPay ? (IAlixPay) local : new Proxy(binder);
        }

        private static final class Proxy implements IAlixPay {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code, String text, IRemoteServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (text != null) {
                        data.writeString(text);
                    } else {
                        data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            public String Pay(String info) throws RemoteException {
                Parcel reply = call(IBinder.FIRST_CALL_TRANSACTION, info, null);
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            public void registerCallback(IRemoteServiceCallback callback) throws RemoteException {
                call(IBinder.FIRST_CALL_TRANSACTION + 1, null, callback).recycle();
            }

            public void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException {
                call(IBinder.FIRST_CALL_TRANSACTION + 2, null, callback).recycle();
            }
        }
    }
}
