package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.os.Bundle;

import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOffline;
import com.xiaomi.gamecenter.sdk.ui.ActionCallback;
import com.xiaomi.gamecenter.sdk.ui.ActionResult;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;

/**
 * Opens the order page for the props purchase and waits on lock until it reports (state 1 while
 * waiting); an OK with a code other than 0 is a payment still pending. A wait page released
 * meanwhile wakes the task, which then reports failure.
 */
final class PropsWaitTask implements Runnable, ActionCallback {
    final ViewPayWaitPageProps props;
    final MiBuyInfoOffline buyInfo;
    Object lock = new Object();
    int state;
    Object request;
    private ActionTransfor.DataAction result;

    PropsWaitTask(ViewPayWaitPageProps props, MiBuyInfoOffline buyInfo) {
        this.props = props;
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
        bundle.putString("fromPage", "offline");
        ActionTransfor.DataAction action = new ActionTransfor.DataAction(bundle);
        request = action;
        synchronized (lock) {
            state = 1;
            ActionTransfor.startAction(props.getContext(), "pubpaywaitpage", action, this, false);
            try {
                if (result == null) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            state = 2;
        }
        if (result == null || result.action != ActionResult.ACTION_OK) {
            ViewPayWaitPageProps.sendMessage10003(props);
        } else if (result.errorCode != 0) {
            ViewPayWaitPageProps.sendMessage10004(props);
        } else {
            ViewPayWaitPageProps.sendMessage10002(props);
        }
    }
}
