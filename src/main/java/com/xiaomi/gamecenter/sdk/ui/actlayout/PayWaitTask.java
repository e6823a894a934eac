package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.os.Bundle;

import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;
import com.xiaomi.gamecenter.sdk.ui.ActionCallback;
import com.xiaomi.gamecenter.sdk.ui.ActionResult;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;

/**
 * Opens the order page for the purchase and waits on lock until it reports (state 1 while
 * waiting); then the wait page ends with success or failure. A wait page released meanwhile wakes
 * the task, which then reports failure.
 */
final class PayWaitTask implements Runnable, ActionCallback {
    final ViewPayWaitPage page;
    final MiBuyInfoOnline buyInfo;
    Object lock = new Object();
    int state;
    Object request;
    private ActionTransfor.DataAction result;

    PayWaitTask(ViewPayWaitPage page, MiBuyInfoOnline buyInfo) {
        this.page = page;
        this.buyInfo = buyInfo;
    }

    @Override
    public final void onActionResult(ActionTransfor.DataAction action) {
        synchronized (lock) {
            result = action;
            lock.notifyAll();
        }
    }

    @Override
    public final void run() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("BuyInfo", buyInfo);
        bundle.putString("fromPage", "online");
        ActionTransfor.DataAction action = new ActionTransfor.DataAction(bundle);
        request = action;
        synchronized (lock) {
            state = 1;
            ActionTransfor.startAction(page.getContext(), "pubpaywaitpage", action, this, false);
            try {
                if (result == null) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            state = 2;
        }
        if (result != null && result.action == ActionResult.ACTION_OK) {
            ViewPayWaitPage.sendMessage10002(page);
        } else {
            ViewPayWaitPage.sendMessage10003(page);
        }
    }
}
