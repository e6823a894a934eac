package com.xiaomi.gamecenter.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.HashMap;

/**
 * Stand-in for the vendor SDK's page host: shows the page registered under the extra "classKey"
 * and passes the activity's events on to it.
 */
public class MiActivity extends Activity {
    private static final HashMap<String, String> pages = new HashMap<String, String>();
    private BaseActivityView page;

    static {
        String p = "com.xiaomi.gamecenter.sdk.ui.actlayout.";
        pages.put("alipayweb", p + "ViewAliPayWeb");
        pages.put("paycomforali", p + "ViewPayComForAli");
        pages.put("payforali", p + "ViewPayForAli");
        pages.put("payforcard", p + "ViewPayForCard");
        pages.put("payforcomputer", p + "ViewPayForComputer");
        pages.put("registsubpage", p + "ViewRegistSubPage");
        pages.put("selectpay", p + "ViewSelectPay");
        pages.put("key_paylogindialog", p + "ViewPayLoginDialog");
        pages.put("paywaitpage", p + "ViewPayWaitPage");
        pages.put("pubpaywaitpage", p + "ViewPubPayWaitPage");
        pages.put("paylog", p + "ViewPayLog");
        pages.put("payinputpass", p + "ViewPayInputPass");
        pages.put("registresult", p + "ViewRegistResult");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Class<?> cls = Class.forName(pages.get(getIntent().getStringExtra("classKey")));
            page = (BaseActivityView) cls.getConstructor(android.content.Context.class, Intent.class).newInstance(this, getIntent());
        } catch (Exception e) {
            throw new RuntimeException("no page " + getIntent().getStringExtra("classKey"), e);
        }
        setContentView(page.getRootView());
        page.onViewCreated();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        page.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return page.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        page.onViewPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        page.onViewResume();
    }

    @Override
    protected void onDestroy() {
        page.onViewRelease();
        super.onDestroy();
    }
}
