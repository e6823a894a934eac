package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Keeps the registration's progress dialog up against the back key while the account is being
 * made.
 */
final class DialogKeyListener implements DialogInterface.OnKeyListener {
    final ViewRegistSubPage page;

    DialogKeyListener(ViewRegistSubPage page) {
        this.page = page;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && page.submitLocked;
    }
}
