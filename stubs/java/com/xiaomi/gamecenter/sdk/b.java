package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.xiaomi.gamecenter.sdk.entry.CardBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;
import com.xiaomi.gamecenter.sdk.protocol.LocalCredentialCache;
import com.xiaomi.gamecenter.sdk.ui.ActionCallback;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;

import unnamed.AccountHelper;

/**
 * Stand-in for the vendor SDK's entry class (obfuscated name b) and the core it owns: the
 * application context and game description set by MiGameSDKApplication, login through the SDK's
 * own account flow, and the two purchase pages, each behind a sign-in. Results of the purchase
 * pages are not handed to the host's listeners, which declare no callback.
 */
public final class b {
    private static b instance;
    private Context context;
    private MiAppInfo appInfo;

    public static synchronized b I() {
        if (instance == null) {
            instance = new b();
        }
        return instance;
    }

    static void init(Context context, MiAppInfo appInfo) {
        I().context = context;
        I().appInfo = appInfo;
    }

    public Context getContext() {
        return context;
    }

    public MiAppInfo getAppInfo() {
        return appInfo;
    }

    /** The signed-in account id, null before login. */
    public String Il() {
        LocalCredentialCache credential = LocalCredentialCache.getCached();
        return credential == null ? null : credential.getUid();
    }

    /** The session token of the signed-in account, null before login. */
    public String if_() {
        LocalCredentialCache credential = LocalCredentialCache.getCached();
        return credential == null ? null : credential.getToken();
    }

    public static void I(Activity activity, e listener) {
        AccountHelper.startAccountLogin(activity, listener, true, true);
    }

    public static void I(Activity activity, MiBuyInfoOnline buyInfo, f listener) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("BuyInfo", buyInfo);
        pay(activity, "paywaitpage", bundle);
    }

    public static void I(Activity activity, CardBuyInfo cardInfo, d listener) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("CardInfo", cardInfo);
        pay(activity, "payforcard", bundle);
    }

    /** Opens a pay page; with no account signed in, the SDK's sign-in page comes first and the pay page follows a sign-in. */
    private static void pay(final Activity activity, final String page, final Bundle bundle) {
        e open = new e() {
            public void I(int code) {
                if (code == 0) {
                    ActionTransfor.startAction(activity, page, new ActionTransfor.DataAction(bundle), null, false);
                }
            }
        };
        if (LocalCredentialCache.getCached() != null) {
            open.I(0);
        } else {
            I(activity, open);
        }
    }
}
