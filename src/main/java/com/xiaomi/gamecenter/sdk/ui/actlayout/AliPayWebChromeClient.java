package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows how far the pay page has loaded in the strip above it, hidden once it is complete.
 */
final class AliPayWebChromeClient extends WebChromeClient {
    final ViewAliPayWeb web;

    AliPayWebChromeClient(ViewAliPayWeb web) {
        this.web = web;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        web.payHeader.setProgress(progress);
        web.payHeader.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }
}
