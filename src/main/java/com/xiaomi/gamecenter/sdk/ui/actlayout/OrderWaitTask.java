package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.xiaomi.gamecenter.sdk.ui.ActionCallback;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;

/**
 * Opens the order page for a purchase and waits on lock until it reports (state 1 while waiting);
 * then report ends the wait page. A wait page released meanwhile wakes the task, which then
 * reports no result. PayWaitTask and PropsWaitTask are its two purchases.
 */
abstract class OrderWaitTask implements Runnable, ActionCallback {
    final Context context;
    final Parcelable buyInfo;
    final String fromPage;
    Object lock = new Object();
    int state;
    Object request;
    private ActionTransfor.DataAction result;

    OrderWaitTask(Context context, Parcelable buyInfo, String fromPage) {
        this.context = context;
        this.buyInfo = buyInfo;
        this.fromPage = fromPage;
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
        bundle.putString("fromPage", fromPage);
        ActionTransfor.DataAction action = new ActionTransfor.DataAction(bundle);
        request = action;
        synchronized (lock) {
            state = 1;
            ActionTransfor.startAction(context, "pubpaywaitpage", action, this, false);
            try {
                if (result == null) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            state = 2;
        }
        report(result);
    }

    /** Ends the wait page by the order page's report; null when the wait page was released first. */
    abstract void report(ActionTransfor.DataAction result);
}
