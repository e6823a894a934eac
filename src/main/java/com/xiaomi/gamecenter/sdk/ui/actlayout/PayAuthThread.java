package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.e;
import com.xiaomi.gamecenter.sdk.ui.ActionResult;

import java.util.concurrent.CountDownLatch;

import unnamed.AccountHelper;

/**
 * A payment that needs the payer's password: the SDK's sign-in runs again without its quick path
 * (the cached credential), so the payer has to give the password. Signed in, the page ends with
 * success; otherwise with a failure.
 */
final class PayAuthThread extends Thread {
    final ViewPayInputPass view;

    PayAuthThread(ViewPayInputPass view) {
        this.view = view;
    }

    @Override
    public final void run() {
        final boolean signedIn = signIn((Activity) view.getContext());
        view.handler.post(new Runnable() {
            public void run() {
                if (signedIn) {
                    ViewPayInputPass.finishWithoutError(view, ActionResult.ACTION_OK, 0);
                } else {
                    ViewPayInputPass.finishWithError(view, ActionResult.ACTION_FAIL, -18003);
                }
                ((Activity) view.getContext()).finish();
            }
        });
    }

    /** Runs the sign-in and waits for its outcome; true when it succeeded. */
    static boolean signIn(Activity activity) {
        final CountDownLatch done = new CountDownLatch(1);
        final int[] code = {-1};
        AccountHelper.startAccountLogin(activity, new e() {
            public void I(int result) {
                code[0] = result;
                done.countDown();
            }
        }, false, false);
        try {
            done.await();
        } catch (InterruptedException ex) {
            return false;
        }
        return code[0] == 0;
    }
}
