package com.xiaomi.gamecenter.sdk.ui.actlayout;

import com.xiaomi.gamecenter.sdk.AccountService;

import unnamed.LoginResult;

/**
 * Signs in with the dialog's name and password; the outcome goes back to the dialog on its
 * handler's thread. A refused or failed login opens the form again.
 */
final class LoginThread extends Thread {
    final ViewPayLoginDialog dialog;

    LoginThread(ViewPayLoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        final LoginResult result = AccountService.login(dialog.loginView.getUserName(), dialog.loginView.getPassword());
        dialog.handler.post(new Runnable() {
            public void run() {
                ViewPayLoginDialog.cancelTimeout(dialog);
                ViewPayLoginDialog.dismissProgress(dialog);
                if (result != null) {
                    ViewPayLoginDialog.onLoginSuccess(dialog, result);
                } else {
                    ViewPayLoginDialog.enableInput(dialog, true);
                }
            }
        });
    }
}
