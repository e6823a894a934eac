/*
 * Handles the props wait page: the progress dialog goes up before the wait task starts, and each
 * of the three end codes closes the page with its own outcome. Unknown codes are ignored.
 */
package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.os.Handler;
import android.os.Message;

/**
 * 10000 opens the order page through PropsWaitTask, 10002 ends with success, 10003 with failure,
 * 10004 with a payment still pending.
 */
final class PropsWaitHandler extends Handler {
    final ViewPayWaitPageProps props;

    PropsWaitHandler(ViewPayWaitPageProps props) {
        this.props = props;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        // Showing progress first keeps the dialog up while the order page runs.
        case 10000:
            ViewPayWaitPageProps.showProgress(props);
            ViewPayWaitPageProps.startWaitTask(props);
            break;
        case 10002:
            ViewPayWaitPageProps.finishWithSuccess(props);
            break;
        case 10003:
            ViewPayWaitPageProps.finishWithFailure(props);
            break;
        case 10004:
            ViewPayWaitPageProps.finishWithPending(props);
            break;
        default:
            break;
        }
    }
}
