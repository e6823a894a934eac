package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.xiaomi.gamecenter.sdk.AccountService;
import com.xiaomi.gamecenter.sdk.protocol.ProtocolKeys;
import com.xiaomi.gamecenter.sdk.ui.MiActivity;

/**
 * Makes the account with the password given (and the name or number the registration page kept),
 * with the submit button locked meanwhile. The account's name is kept as the one to sign in
 * with and the result page opens; a refused registration leaves the page as it was.
 */
final class RegisterTask extends AsyncTask<String, Void, String> {
    final ViewRegistSubPage page;

    RegisterTask(ViewRegistSubPage page, byte unused) {
        this.page = page;
    }

    @Override
    protected final void onPreExecute() {
        ViewRegistSubPage.setSubmitLocked(page, true);
        page.progressDialog = ProgressDialog.show(page.getContext(), null, null);
        page.progressDialog.setOnKeyListener(page.keyListener);
    }

    @Override
    protected final String doInBackground(String... password) {
        return AccountService.register(page.cache.getString("reg_username"), password[0]);
    }

    @Override
    protected final void onPostExecute(String account) {
        page.progressDialog.dismiss();
        page.progressDialog = null;
        ViewRegistSubPage.setSubmitLocked(page, false);
        if (account == null) {
            return;
        }
        page.cache.put(ProtocolKeys.KEY_ACCOUNT, account);
        page.cache.save();
        Intent intent = new Intent(page.getContext(), MiActivity.class);
        intent.putExtra("classKey", "registresult");
        intent.putExtra("action_request", page.getDataAction());
        if ("phone".equals(page.cache.getString("regist_way"))) {
            intent.putExtra("phone_number_reg", page.cache.getString("reg_username"));
        }
        ViewRegistSubPage.startActivityForResult(page.getContext(), intent, 1);
    }
}
