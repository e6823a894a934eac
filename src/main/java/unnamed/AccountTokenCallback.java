/*
 * Handles the result of an account request. If the bundle has an error message and error code 8,
 * it reports -105 to the listener. Otherwise it requests an auth token for the first account of
 * the SDK's account type and passes an AuthTokenCallback that carries the same listener. A future
 * that is not done, or any exception on this path, ends with -102.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;

import com.xiaomi.gamecenter.sdk.account.utils.AccountConstants;
import android.os.Bundle;

class AccountTokenCallback
    implements AccountManagerCallback
{

    public AccountTokenCallback(com.xiaomi.gamecenter.sdk.e e, Activity activity1)
    {
        listener = e;
        activity = activity1;
    }

    @Override
    public void run(AccountManagerFuture accountmanagerfuture)
    {
        if(accountmanagerfuture.isDone())
            try
            {
                if(((Bundle)accountmanagerfuture.getResult()).getString("errorMessage") != null && ((Bundle)accountmanagerfuture.getResult()).getInt("errorCode") == 8)
                {
                    listener.I(-105);
                    return;
                }
                AccountManager accountmanager = AccountManager.get(activity);
                Account aaccount[] = accountmanager.getAccountsByType(AccountConstants.ACCOUNT_TYPE);
                String s = com.xiaomi.gamecenter.sdk.SdkResources.getInstance().getString(360082052);
                // With no account of that type, the index throws, and the catch leads to -102.
                accountmanager.getAuthToken(aaccount[0], s, null, activity, new AuthTokenCallback(listener), null);
                return;
            }
            catch(Exception exception) { }
        listener.I(-102);
    }

    private com.xiaomi.gamecenter.sdk.e listener;
    private Activity activity;
}
