/*
 * Shows a payment web page inside the SDK's activity view and reports the outcome. The constructor
 * takes the request bundle and posts message 40000 to the handler. loadPage either fails the
 * action when there is no bundle, or loads the intent's url with JavaScript on and registers a
 * bridge object. The page's payResult call is forwarded as message 30000. The static helpers show
 * or dismiss a single progress dialog and set the action result.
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
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.xiaomi.gamecenter.sdk.SdkResources;
import com.xiaomi.gamecenter.sdk.component.ButtonLayout;
import com.xiaomi.gamecenter.sdk.component.PayHeaderView;
import com.xiaomi.gamecenter.sdk.ui.ActionResult;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;
import com.xiaomi.gamecenter.sdk.ui.BaseActivityView;

public class ViewAliPayWeb extends BaseActivityView implements View.OnClickListener {
    Bundle params;
    /**
     * Field initializers run before the constructor body, so the handler exists when the
     * constructor posts to it.
     */
    Handler handler = new AliPayWebHandler(this);
    Thread loadThread = new Thread(new AliPayWebLoader(this));
    PayHeaderView payHeader;
    WebView webView;
    ProgressDialog progressDialog;
    private ButtonLayout buttonLayout;

    public ViewAliPayWeb(Context context, Intent intent) {
        super(context, intent);
        ActionTransfor.DataAction dataAction = getDataAction();
        if (dataAction != null) {
            this.params = dataAction.bundle;
        }
        this.handler.sendEmptyMessage(40000);
    }

    /**
     * Creates at most one dialog, and the user cannot cancel it; while one exists, further calls
     * do nothing.
     */
    static void showProgress(ViewAliPayWeb web) {
        if (web.progressDialog == null) {
            String message = SdkResources.getInstance().getString(-629049885);
            web.progressDialog = ProgressDialog.show(web.getContext(), null, message);
            web.progressDialog.setCancelable(false);
        }
    }

    static void reportResult(ViewAliPayWeb web, ActionResult action, int code) {
        web.setActionResult(action, code);
    }

    static void loadPage(ViewAliPayWeb web) {
        // Without a bundle the action fails with -18003 and the activity closes; the page url
        // itself comes from the intent's url extra, not from the bundle.
        if (web.params == null) {
            web.setActionResult(ActionResult.ACTION_FAIL, -18003);
            ((Activity) web.getContext()).finish();
        } else {
            String url = web.getIntent().getStringExtra("url");
            // JavaScript must be enabled for the page to call the bridge registered below.
            web.webView.getSettings().setJavaScriptEnabled(true);
            web.webView.getSettings().setSupportZoom(true);
            web.webView.requestFocus();
            web.webView.loadUrl(url);
            web.webView.setWebViewClient(new AliPayWebViewClient(web));
            web.webView.setWebChromeClient(new AliPayWebChromeClient(web));
            // The page reports the payment outcome through window.result.payResult(...)
            web.webView.addJavascriptInterface(new PayObject(web), "result");
        }
    }

    /**
     * Clears the field only when the dialog was showing, so a later showProgress can create a new
     * one; any exception is printed and ignored.
     */
    static void dismissProgress(ViewAliPayWeb web) {
        try {
            if (web.progressDialog.isShowing()) {
                web.progressDialog.dismiss();
                web.progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void setupTitleBar() {
        this.buttonLayout = new ButtonLayout(getContext(), this);
        this.buttonLayout.setBackButton(1002169475, 1002158802);
        this.buttonLayout.setButtonText(2102234028);
        this.titleBar.addView(this.buttonLayout, new RelativeLayout.LayoutParams(-1, -1));
    }

    @Override
    protected final void onActivityResult(int i, int i2, Intent intent) {
    }

    @Override
    protected final View createContentView() {
        Context context = getContext();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        this.payHeader = new PayHeaderView(context);
        // Vertical layout: a header whose height is scaleSize(4), then the web view at full width
        // and wrap-content height.
        linearLayout.addView(this.payHeader, new LinearLayout.LayoutParams(-1, scaleSize(4)));
        this.webView = new WebView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        linearLayout.addView(this.webView, layoutParams);
        return linearLayout;
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Returns false so key events are not consumed here.
        return false;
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
    public void onClick(View view) {
        // The back button reports success with code 0 and closes the activity, whatever the page
        // reported.
        if (view.getId() == this.buttonLayout.getBackButtonId()) {
            setActionResult(ActionResult.ACTION_OK, 0);
            ((Activity) getContext()).finish();
        }
    }

    public static final class PayObject {
        final ViewAliPayWeb outer;

        PayObject(ViewAliPayWeb viewAliPayWeb) {
            this.outer = viewAliPayWeb;
        }

        /**
         * The page's JavaScript calls this on a WebView thread rather than the UI thread, so it
         * only posts message 30000 carrying the result string to the handler.
         */
        @JavascriptInterface
        public final void payResult(String str) {
            this.outer.handler.sendMessage(this.outer.handler.obtainMessage(30000, str));
        }
    }
}
