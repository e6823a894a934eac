package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * 40000 loads the pay page under the progress dialog; 30000 carries the page's own report of the
 * payment (its script calls result.payResult): the page closes and hands the order and the report
 * back to the Alipay page.
 */
final class AliPayWebHandler extends Handler {
    final ViewAliPayWeb web;

    AliPayWebHandler(ViewAliPayWeb web) {
        this.web = web;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 40000:
            ViewAliPayWeb.showProgress(web);
            ViewAliPayWeb.loadPage(web);
            break;
        case 30000:
            ViewAliPayWeb.dismissProgress(web);
            Intent result = new Intent();
            result.putExtra("resultOrderId", web.getIntent().getStringExtra("resultOrderId"));
            result.putExtra("from", (String) msg.obj);
            ViewAliPayWeb.setPageResult(web.getContext(), Activity.RESULT_OK, result);
            ((Activity) web.getContext()).finish();
            break;
        default:
            break;
        }
    }
}
