/*
 * Passes a broadcast's result code to a thread waiting on a latch: setLatch must come first,
 * onReceive stores the code and then counts the latch down, and markTimedOut stores 4 instead.
 */
package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.CountDownLatch;

public class SmsBroadcastReceiver extends BroadcastReceiver {
    /**
     * Volatile so the waiting thread sees what onReceive writes.
     */
    private volatile CountDownLatch latch;
    private volatile int resultCode;

    public final int getReceivedCode() {
        return this.resultCode;
    }

    public final void setLatch(CountDownLatch countDownLatch) {
        this.latch = countDownLatch;
    }

    public final void markTimedOut() {
        this.resultCode = 4;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.resultCode = getResultCode();
        this.latch.countDown();
    }
}
