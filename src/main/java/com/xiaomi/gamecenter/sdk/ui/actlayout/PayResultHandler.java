package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.SdkResources;

/**
 * Messages of the recharge-method list: 10000 lists the methods, 20000 takes the progress dialog
 * down once the list is released, 50000 the Alipay app was chosen but is not installed (its option
 * then sits third), which is told to the payer.
 */
final class PayResultHandler extends Handler {
    final ViewSelectPay page;

    PayResultHandler(ViewSelectPay page) {
        this.page = page;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 10000:
            page.loadPayChannels();
            page.dismissProgressDialog();
            break;
        case 20000:
            page.dismissProgressDialog();
            break;
        case 50000:
            Toast.makeText(page.getContext(), SdkResources.getInstance().getString(-1433609350), Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
    }
}
