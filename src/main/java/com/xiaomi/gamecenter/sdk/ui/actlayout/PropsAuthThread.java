/*
 * Runs PayAuthThread's sign-in on this worker, since signIn blocks until the sign-in answers, then
 * posts the outcome to the props page's handler thread.
 */
package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.ui.ActionResult;

/**
 * The props payment's password check, as PayAuthThread does it for a goods payment.
 */
final class PropsAuthThread extends Thread {
    final ViewPayInputPassProps props;

    PropsAuthThread(ViewPayInputPassProps props) {
        this.props = props;
    }

    @Override
    public final void run() {
        final boolean signedIn = PayAuthThread.signIn((Activity) props.getContext());
        props.handler.post(new Runnable() {
            public void run() {
                // Both branches close the activity afterwards; only the reporting call differs.
                if (signedIn) {
                    ViewPayInputPassProps.reportSuccess(props, ActionResult.ACTION_OK, 0);
                } else {
                    ViewPayInputPassProps.reportFailure(props, ActionResult.ACTION_FAIL, -18003);
                }
                ((Activity) props.getContext()).finish();
            }
        });
    }
}
