/*
 * Checks whether the device has an authenticator for AccountConstants.ACCOUNT_TYPE on a matching
 * brand and SDK level, and manages the auth token of the first account of that type.
 * checkAccountChange and invalidateAuthToken both ask the AccountManager for a token on accos[0],
 * using the token type read from SdkResources. checkAccountChange then compares the returned
 * account name with LocalCredentialCache, while invalidateAuthToken invalidates the token. The
 * static loginSucceeded flag is shared with AccountLoginThread and ActionResultWaiter, which reset
 * and set it. startAccountLogin only starts a new AccountLoginThread, so it returns at once.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.e;
import com.xiaomi.gamecenter.sdk.SdkResources;
import com.xiaomi.gamecenter.sdk.account.utils.AccountConstants;
import com.xiaomi.gamecenter.sdk.protocol.LocalCredentialCache;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountHelper {
	/**
	 * Set to false at the start of each AccountLoginThread run and to true on the successful login
	 * paths, from background threads.
	 */
	public static boolean loginSucceeded = false;

	/**
	 * 判断是否安装小米账号管理器，且为系统版本高于14的小米手机
	 */
	public static boolean isXiaomiAccountSupported(Context context) {
		boolean supportXiaomiAccount = false;
		// 检查是否安装小米账号管理器
		AccountManager accountManager = AccountManager.get(context);
		AuthenticatorDescription[] authenticatorDescriptions = accountManager
				.getAuthenticatorTypes();
		boolean hasAccountManager = false;
		// Scans the registered authenticators and stops at the first whose type equals
		// ACCOUNT_TYPE.
		for (int i = 0, l = authenticatorDescriptions.length; i < l; i++) {
			AuthenticatorDescription ad = authenticatorDescriptions[i];
			if (TextUtils.equals(ad.type, AccountConstants.ACCOUNT_TYPE)) {
				hasAccountManager = true;
				break;
			}
		}
		// 如果有小米账号管理器再进步判断手机系统版本和品牌
		if (hasAccountManager) {
			// Both conditions must hold: an SDK level above 14 (so 15 or later) and a brand
			// property equal to the literal after lowercasing, so a mixed-case brand still
			// matches. An empty or missing brand leaves the result false.
			int sdkVersion = NetworkUtil.getSdkVersion();
			String phoneBrand = NetworkUtil.getSystemProperty("ro.product.brand");
			if (!TextUtils.isEmpty(phoneBrand)) {
				phoneBrand = phoneBrand.toLowerCase();
				if (sdkVersion > 14 && "xiaomi".equals(phoneBrand)) {
					supportXiaomiAccount = true;
				}
			}
		}
		return supportXiaomiAccount;
	}

	/**
	 * Does nothing unless the account type is supported and at least one such account exists.
	 * getResult blocks until the authenticator answers, which is why AccountLoginThread calls this
	 * from its own thread.
	 */
	public static void checkAccountChange(Activity activity) throws AuthenticatorException,
			OperationCanceledException, IOException {
		String localAccount = null;
		if (isXiaomiAccountSupported(activity)) {
			AccountManager accountManager = AccountManager.get(activity);
			Account[] accos = accountManager.getAccountsByType(AccountConstants.ACCOUNT_TYPE);
			if (accos.length > 0) {
				String authTokenType = SdkResources.getInstance().getString(360082052);
				AccountManagerFuture<Bundle> amFuture = accountManager.getAuthToken(accos[0],
						authTokenType, null, activity, null, null);
				// The declared authenticator, cancel and IO exceptions from getResult propagate to
				// the caller, which AccountLoginThread turns into -102.
				Bundle authTokenBundle = amFuture.getResult();
				if (amFuture.isDone()) {
					if (amFuture != null && authTokenBundle.containsKey("authAccount")) {
						localAccount = amFuture.getResult().getString("authAccount");
					}
					// A token bundle whose account name differs from the cached credential's name
					// clears the cached file and the token, so the next login starts fresh. If
					// either name is null, nothing is cleared.
					if (LocalCredentialCache.getCached() != null && localAccount != null
							&& !localAccount.equals(LocalCredentialCache.getCached().getName())) {
						LocalCredentialCache.deleteFile();
						AccountHelper.invalidateAuthToken(activity);
					}
				} else {
					// A future not reported done after getResult is treated as a permission
					// failure.
					throw new SecurityException("permisstion denied");
				}
			}
		}
	}

	/**
	 * Fetches the current token for the first account of the type and passes it to
	 * AccountManager.invalidateAuthToken, which removes it from the token cache. Any failure while
	 * reading the result is swallowed.
	 */
	public static void invalidateAuthToken(Activity activity) {
		AccountManager accountManager = AccountManager.get(activity);
		String authTokenType = SdkResources.getInstance().getString(360082052);
		Account[] accos = accountManager.getAccountsByType(AccountConstants.ACCOUNT_TYPE);
		AccountManagerFuture<Bundle> amFuture = accountManager.getAuthToken(accos[0], authTokenType,
				null, activity, null, null);
		try {
			Bundle authTokenBundle = amFuture.getResult();
			String authToken = authTokenBundle.getString("authtoken");
			accountManager.invalidateAuthToken(authTokenType, authToken);
		} catch (Exception e) {
		}
	}

	/**
	 * Drops everything from the last comma onward, parses the rest as a JSON object and returns
	 * its serviceToken object re-serialised; a parse failure returns null. E.g.
	 * '{"serviceToken":{"a":1}},tail' is cut to '{"serviceToken":{"a":1}}' and yields '{"a":1}'.
	 */
	static String extractServiceToken(String responseJson) {
		String substring = responseJson.substring(0, responseJson.lastIndexOf(','));
		try {
			JSONObject loginObject = new JSONObject(substring);
			return loginObject.getJSONObject("serviceToken").toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * fastLogin and showButton are passed unchanged to the thread, and from there to the fallback
	 * flow.
	 */
	public static void startAccountLogin(Activity activity, e callback, boolean fastLogin, boolean showButton) {
	    new AccountLoginThread(activity, callback, fastLogin, showButton).start();
	  }

}
