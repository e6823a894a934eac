package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the pay site's links in the page's web view and takes the progress dialog down once a page
 * has loaded.
 */
final class AliPayWebViewClient extends WebViewClient {
    final ViewAliPayWeb web;

    AliPayWebViewClient(ViewAliPayWeb web) {
        this.web = web;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        ViewAliPayWeb.dismissProgress(web);
    }
}
