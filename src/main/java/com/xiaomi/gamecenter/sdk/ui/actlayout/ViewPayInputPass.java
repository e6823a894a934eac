/*
 * Shows a fixed-size payment confirmation box centered over a tinted background, with the title
 * bar hidden. The box is filled from the action bundle with the coin name, amount, balance and app
 * icon, plus the cached user's name. Confirming closes the page at once with ACTION_OK and code 0.
 * When the bundle asks for authentication, confirming instead posts message 20000 to handler;
 * startAuth disables the pay button and starts PayAuthThread. The back key cancels the page with
 * code -12.
 */
package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.xiaomi.gamecenter.sdk.b;
import com.xiaomi.gamecenter.sdk.component.PayInputView;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;
import com.xiaomi.gamecenter.sdk.protocol.LocalCredentialCache;
import com.xiaomi.gamecenter.sdk.ui.ActionResult;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;
import com.xiaomi.gamecenter.sdk.ui.BaseActivityView;

public class ViewPayInputPass extends BaseActivityView implements View.OnClickListener {
    PayInputView inputView;
    /**
     * Set only by loadPayInfo from NeedAuth. It stays false without a bundle, and then onClick
     * finishes without authentication.
     */
    boolean needAuth;

    Handler handler = new PayInputHandler(this);
    /**
     * Initialized after the BaseActivityView constructor returns and before the constructor body
     * reads it.
     */
    private ActionTransfor.DataAction dataAction = getDataAction();
    Bundle extras;

    public ViewPayInputPass(Context context, Intent action) {
        super(context, action);
        if (this.dataAction != null) {
            this.extras = this.dataAction.bundle;
        }
        this.handler.sendEmptyMessage(10000);
    }

    /**
     * Fills inputView, which createContentView must already have built. Missing bundle keys give
     * the Bundle defaults false, null, 0 and 0.0, so the balance then reads "0.0"; a balance of
     * 12.5 reads "12.5".
     */
    static void loadPayInfo(ViewPayInputPass view) {
        try {
            PackageManager packageManager = view.getContext().getPackageManager();
            // Flag 64 is PackageManager.GET_SIGNATURES, but only applicationInfo is used. A
            // missing package is printed and the icon is left unset.
            Drawable icon = packageManager.getPackageInfo(view.getContext().getPackageName(), 64).applicationInfo
                    .loadIcon(packageManager);
            view.inputView.setIcon(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (view.extras != null) {
            view.needAuth = view.extras.getBoolean("NeedAuth");
            String coinName = view.extras.getString("CoinName");
            int mili = view.extras.getInt("mili");
            double balance = view.extras.getDouble("userBanlance");
            if (view.needAuth) {
                view.inputView.setNeedAuth(true);
            } else {
                view.inputView.setNeedAuth(false);
            }
            view.inputView.setCoinName(coinName);
            view.inputView.setMili(String.valueOf(mili));
            view.inputView.setBalance(String.valueOf(balance));
            LocalCredentialCache credential = LocalCredentialCache.getCached();
            if (credential != null) {
                view.inputView.setUserName(credential.getName());
            }
        }
    }

    /**
     * Records result with code -18003, whatever code is passed in.
     */
    static void finishWithError(ViewPayInputPass view, ActionResult result, int code) {
        view.setActionResult(result, -18003);
    }

    static void startAuth(ViewPayInputPass view) {
        // The pay button is disabled before the thread starts, so a second tap cannot start a
        // second authentication.
        view.inputView.setPayEnabled(false);
        new PayAuthThread(view).start();
    }

    /**
     * Records result with code 0, whatever code is passed in.
     */
    static void finishWithoutError(ViewPayInputPass view, ActionResult result, int code) {
        view.setActionResult(result, 0);
    }

    @Override
    protected final View createContentView() {
        if (b.I().getAppInfo().getOrientation() == ScreenOrientation.horizontal) {
            ((Activity) getContext()).setRequestedOrientation(0);
        }
        RelativeLayout mContainer = new RelativeLayout(getContext());
        mContainer.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));

        this.inputView = new PayInputView(getContext(), this);
        RelativeLayout.LayoutParams dialogParams = new RelativeLayout.LayoutParams(scaleSize(460), scaleSize(425));
        // Rule 13 is RelativeLayout.CENTER_IN_PARENT, and the box has a fixed scaled size of 460
        // by 425.
        dialogParams.addRule(13);
        mContainer.addView(this.inputView, dialogParams);
        return mContainer;
    }

    @Override
    protected final RelativeLayout.LayoutParams getContentLayoutParams() {
        // Setting the background color is a side effect of supplying the layout params.
        this.backgroundLayout.setBackgroundColor(1342177280);
        return new RelativeLayout.LayoutParams(-1, -1);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent result) {
    }

    @Override
    protected final void onViewRelease() {
    }

    @Override
    protected final void onViewPause() {
    }

    @Override
    protected final void setupTitleBar() {
        this.titleBar.setVisibility(8);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the input view's confirm button is handled.
        if (id == this.inputView.getButtonId()) {
            if (this.needAuth) {
                this.handler.sendEmptyMessage(20000);
            } else {
                setActionResult(ActionResult.ACTION_OK, 0);
                ((Activity) getContext()).finish();
            }
        }
    }

    @Override
    public final void onViewResume() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is back. It records ACTION_CANCEL with code -12, closes the activity and
        // consumes the key.
        if (keyCode == 4) {
            setActionResult(ActionResult.ACTION_CANCEL, -12);
            ((Activity) getContext()).finish();
            return true;
        }
        return false;
    }

}
