package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.os.Handler;
import android.os.Message;

import com.xiaomi.gamecenter.sdk.protocol.ProtocolKeys;

/**
 * Messages of the login dialog: 90002 fills in the last account name, 20000 starts a login with a
 * 30 second timeout, 90000 ends a login that timed out.
 */
final class LoginDialogHandler extends Handler {
    final ViewPayLoginDialog dialog;

    LoginDialogHandler(ViewPayLoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 90002:
            String name = dialog.cache.getString(ProtocolKeys.KEY_ACCOUNT);
            if (name != null) {
                dialog.loginView.setUserName(name);
            }
            break;
        case 20000:
            ViewPayLoginDialog.enableInput(dialog, false);
            ViewPayLoginDialog.startLogin(dialog);
            sendEmptyMessageDelayed(90000, 30000);
            break;
        case 90000:
            ViewPayLoginDialog.dismissProgress(dialog);
            ViewPayLoginDialog.enableInput(dialog, true);
            break;
        default:
            break;
        }
    }
}
