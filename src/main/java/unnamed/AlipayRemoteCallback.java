package unnamed;

import com.alipay.android.app.IRemoteServiceCallback;

/**
 * The callback AlixPayHelper registers with the Alipay service while a payment runs.
 */
final class AlipayRemoteCallback extends IRemoteServiceCallback.Stub {
    final AlixPayHelper holder;

    AlipayRemoteCallback(AlixPayHelper holder) {
        this.holder = holder;
    }
}
