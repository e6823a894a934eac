package com.xiaomi.gamecenter.sdk.ui.actlayout;

public final class ViewAliPayWeb$PayObject {
    final ViewAliPayWeb outer;

    ViewAliPayWeb$PayObject(ViewAliPayWeb viewAliPayWeb) {
        this.outer = viewAliPayWeb;
    }

    public final void payResult(String str) {
        this.outer.handler.sendMessage(this.outer.handler.obtainMessage(30000, str));
    }
}
