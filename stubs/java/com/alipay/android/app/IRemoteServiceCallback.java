package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the Alipay app's callback interface (an AIDL interface of that app). The project
 * calls none of its methods; it only hands its binder to the payment service.
 */
public interface IRemoteServiceCallback extends IInterface {

    abstract class Stub extends Binder implements IRemoteServiceCallback {
        private static final String DESCRIPTOR = "com.alipay.android.app.IRemoteServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
