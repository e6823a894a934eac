/*
 * Makes the login decision on a background thread. When the account type is supported, it adds an
 * account if none exists. Otherwise it checks for an account change, tries a fast login from the
 * cached credential, and then requests an auth token through an AuthTokenCallback. When the
 * account type is not supported, it falls back to AccountLoginFlow. Exceptions from the account
 * change check or the token request pass -102 to callback.I.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.xiaomi.gamecenter.sdk.e;
import com.xiaomi.gamecenter.sdk.SdkResources;
import com.xiaomi.gamecenter.sdk.account.utils.AccountConstants;
import com.xiaomi.gamecenter.sdk.protocol.LocalCredentialCache;
import com.xiaomi.gamecenter.sdk.protocol.ProtocolApi;

final class AccountLoginThread extends Thread {
	final Activity activity;
	final e callback;
	final boolean fastLogin;
	final boolean showButton;
	
	AccountLoginThread(Activity activity, e callback,
		      boolean fastLogin, boolean showButton) {
		this.activity = activity;
	    this.callback = callback;
	    this.fastLogin = fastLogin;
	    this.showButton = showButton;
	}
	
	@Override
	public final void run() {
		// Cleared first, so a success flag left from an earlier attempt is not read as this
		// attempt's result.
		AccountHelper.loginSucceeded = false;
		PersistentCache cache = PersistentCache.getInstance();
		AccountManager manager = AccountManager.get(activity);
		if (AccountHelper.isXiaomiAccountSupported(activity)) {
			// Get auth token type
			String authTokenType = SdkResources.getInstance().getString(360082052);
			// Get existing accounts
			String accountType = AccountConstants.ACCOUNT_TYPE;
			Account[] accounts = manager.getAccountsByType(accountType);
			if (accounts.length == 0) {
				// With no account yet, addAccount lets the authenticator start its own setup on
				// this activity, and the outcome goes to AccountTokenCallback.
				manager.addAccount(accountType, authTokenType, null, null,
						activity, new AccountTokenCallback(callback, activity),
						null);
			} else {
				try {
					AccountHelper.checkAccountChange(activity);
				} catch (Exception e) {
					e.printStackTrace();
					callback.I(-102);
					return;
				}
				// Fast login runs only when it was requested and a cached credential exists. If
				// ProtocolApi.checkUserLogin rejects the credential, the token and the cache are
				// cleared and the flow goes on to a fresh token request instead of returning.
				if (fastLogin && LocalCredentialCache.getCached() != null) {
					if (ProtocolApi.checkUserLogin(activity)) {
						AccountHelper.loginSucceeded = true;
						callback.I(0);
						return;
					} else {
						AccountHelper.invalidateAuthToken(activity);
						LocalCredentialCache.deleteFile();
					}
				}
				// Only accounts[0] is used; any further accounts of the type are ignored.
				try {
					manager.getAuthToken(accounts[0], authTokenType, null,
							activity, new AuthTokenCallback(callback), null);
				} catch (Exception e) {
					e.printStackTrace();
					callback.I(-102);
				}
			}
		} else {
			// Xiaomi account not supported, need to login now
			new AccountLoginFlow(activity, callback, cache, fastLogin,
					showButton).start2();
		}
	}
}
