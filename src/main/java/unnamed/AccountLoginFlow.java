/*
 * Holds the state of the login path used when the system account type is not supported: context,
 * result callback, cache, the fastLogin and showButton flags, and an AccountManager taken from the
 * context. start2 runs an ActionResultWaiter over this object on a new thread, and that waiter
 * reads these fields directly.
 */
package unnamed;

import android.accounts.AccountManager;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.e;

final class AccountLoginFlow {
    public static int defaultMode = 1;
    protected Context context;
    protected PersistentCache listener;
    protected boolean fastLogin;
    protected boolean showButton;
    protected e resultCallback;
    protected AccountManager accountManager;

    public AccountLoginFlow(Context context, e resultCallback, PersistentCache listener, boolean fastLogin, boolean showButton) {
        this.context = context;
        this.listener = listener;
        this.resultCallback = resultCallback;
        this.fastLogin = fastLogin;
        this.showButton = showButton;
        this.accountManager = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
    }

    public final void start2(){
        new Thread(new ActionResultWaiter(this)).start();
    }

}
