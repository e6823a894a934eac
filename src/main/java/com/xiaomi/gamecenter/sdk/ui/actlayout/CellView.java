package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.xiaomi.gamecenter.sdk.ui.ActionResult;

/**
 * Messages of the Alipay confirmation page: 90000 there is no order to show, the page fails;
 * 20000 queries the order; 70000 the payer says the payment is made, the order is checked again.
 */
final class CellView extends Handler {
    final ViewPayComForAli ali;

    CellView(ViewPayComForAli ali) {
        this.ali = ali;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 90000:
            ali.setActionResult(ActionResult.ACTION_FAIL, -18003);
            ((Activity) ali.getContext()).finish();
            break;
        case 20000:
            ViewPayComForAli.startOrderThread(ali);
            break;
        case 70000:
            ali.payLayout.setConfirmEnabled(false);
            ali.payLayout.setProcessing(true);
            ViewPayComForAli.startCheckThread(ali);
            break;
        default:
            break;
        }
    }
}
