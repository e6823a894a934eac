package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.view.View;

/**
 * A choice in the history's title menu closes the menu.
 */
final class PayLogPopupListener implements View.OnClickListener {
    final ViewPayLog page;

    PayLogPopupListener(ViewPayLog page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        if (page.popupWindow != null) {
            page.popupWindow.dismiss();
        }
    }
}
