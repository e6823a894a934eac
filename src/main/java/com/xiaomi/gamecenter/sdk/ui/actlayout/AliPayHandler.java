package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.xiaomi.gamecenter.sdk.ui.ActionResult;

/**
 * Messages of the Alipay page: 10000 fills in the preset amounts, 20000 orders the amount entered,
 * 1 carries the Alipay app's answer (resultStatus 9000 is a payment made). A payment made goes on
 * to the confirmation page as a web payment does; any other answer ends the page with a failure.
 */
final class AliPayHandler extends Handler {
    final ViewPayForAli view;

    AliPayHandler(ViewPayForAli view) {
        this.view = view;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 10000:
            ViewPayForAli.loadAmounts(view);
            break;
        case 20000:
            ViewPayForAli.submitOrder(view);
            break;
        case 1:
            ViewPayForAli.dismissProgressDialog(view);
            String orderId = view.payUrl == null ? null : view.payUrl.getName();
            ViewPayForAli.clearPayUrl(view, null);
            if (String.valueOf(msg.obj).contains("resultStatus={9000}")) {
                Intent result = new Intent();
                result.putExtra("resultOrderId", orderId);
                result.putExtra("from", "aliapk");
                view.onActivityResult(2, Activity.RESULT_OK, result);
            } else {
                ViewPayForAli.finishWithError(view, ActionResult.ACTION_FAIL, -18003);
                ((Activity) view.getContext()).finish();
            }
            break;
        default:
            break;
        }
    }
}
