/*
 * Drives a payment confirmation screen by posting message codes to its handler. The constructor
 * posts 90000 when there is no request bundle and 20000 otherwise, and the confirm button posts
 * 70000. Static helpers start background threads for ordering, polling and checking, showing a
 * single progress dialog for ordering and checking. finishFlow reports success or failure from
 * paySucceeded and closes the activity.
 */
package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.xiaomi.gamecenter.sdk.SdkResources;
import com.xiaomi.gamecenter.sdk.component.ButtonLayout;
import com.xiaomi.gamecenter.sdk.component.PayComLayout;
import com.xiaomi.gamecenter.sdk.ui.ActionResult;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;
import com.xiaomi.gamecenter.sdk.ui.BaseActivityView;

public class ViewPayComForAli extends BaseActivityView implements View.OnClickListener {
    Bundle params;
    Handler handler = new CellView(this);
    ButtonLayout buttonLayout;
    PayComLayout payLayout;
    /**
     * Cleared when the user leaves through the back or secondary button.
     */
    boolean payPending = true;
    boolean pollable = true;
    int pollCount = 4;
    /**
     * Decides which result finishFlow reports.
     */
    boolean paySucceeded = false;
    ProgressDialog progressDialog;

    public ViewPayComForAli(Context context, Intent intent) {
        super(context, intent);
        ActionTransfor.DataAction dataAction = getDataAction();
        if (dataAction != null) {
            this.params = dataAction.bundle;
            if (this.params == null) {
                this.handler.sendEmptyMessage(90000);
            } else {
                this.handler.sendEmptyMessage(20000);
            }
        } else {
            this.handler.sendEmptyMessage(90000);
        }
    }

    /**
     * Re-enables the confirm button and takes the layout out of its processing state.
     */
    static void resetPayState(ViewPayComForAli ali) {
        ali.payLayout.setConfirmEnabled(true);
        ali.payLayout.setProcessing(false);
    }

    /**
     * Reports ACTION_OK with 0 when paySucceeded is set, otherwise ACTION_FAIL with -18003, and
     * closes the activity in both cases.
     */
    private void finishFlow() {
        if (this.paySucceeded) {
            setActionResult(ActionResult.ACTION_OK, 0);
        } else {
            setActionResult(ActionResult.ACTION_FAIL, -18003);
        }
        ((Activity) getContext()).finish();
    }

    /**
     * Creates at most one dialog, and the user cannot cancel it; calls made while one exists do
     * nothing.
     */
    final void showProgress() {
        if (this.progressDialog == null) {
            String message = SdkResources.getInstance().getString(1338272438);
            this.progressDialog = ProgressDialog.show(getContext(), null, message);
            this.progressDialog.setCancelable(false);
        }
    }

    /**
     * Nulls the field only when the dialog was showing; exceptions are printed and ignored.
     */
    static void dismissProgress(ViewPayComForAli ali) {
        try {
            if (ali.progressDialog.isShowing()) {
                ali.progressDialog.dismiss();
                ali.progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is shown on the calling thread before the order thread starts; polling starts
     * without a dialog.
     */
    static void startOrderThread(ViewPayComForAli ali) {
        ali.showProgress();
        new AliPayOrderThread(ali).start();
    }

    static void startPollThread(ViewPayComForAli ali) {
        new AliPayPollThread(ali).start();
    }

    static void startCheckThread(ViewPayComForAli ali) {
        ali.showProgress();
        new AliPayCheckThread(ali).start();
    }

    @Override
    protected final void setupTitleBar() {
        this.buttonLayout = new ButtonLayout(getContext(), this);
        this.buttonLayout.setBackButton(1332752865, 500673665);
        this.buttonLayout.setButtonText(2102234028);
        this.titleBar.addView(this.buttonLayout, new RelativeLayout.LayoutParams(-1, -1));
    }

    @Override
    protected final void onActivityResult(int i, int i2, Intent intent) {
    }

    /**
     * Locks the activity to portrait before building the layout.
     */
    @Override
    protected final View createContentView() {
        ((Activity) getContext()).setRequestedOrientation(1);
        LinearLayout linearLayout = new LinearLayout(getContext());
        // The pay layout takes the full width and the screen height minus scaleSize(76).
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, this.screenHeight - scaleSize(76));
        this.payLayout = new PayComLayout(getContext(), this);
        linearLayout.addView(this.payLayout, layoutParams);
        return linearLayout;
    }

    @Override
    protected final void onViewPause() {
    }

    @Override
    public final void onViewResume() {
    }

    @Override
    public final void onViewRelease() {
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The secondary and back buttons both clear payPending and finish with the current
        // paySucceeded outcome; the confirm button hands off to the handler.
        if (id == this.payLayout.getSecondaryButtonId()) {
            this.payPending = false;
            finishFlow();
        } else if (id == this.buttonLayout.getBackButtonId()) {
            this.payPending = false;
            finishFlow();
        } else if (id == this.payLayout.getConfirmButtonId()) {
            this.handler.sendEmptyMessage(70000);
        }
    }
}
