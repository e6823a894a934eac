/*
 * Finishes the token request. It reads the auth token and account name from the result bundle,
 * caches both, then extracts a service token and hands it to LocalCredentialCache.parseAndSave.
 * The listener gets 0, and AccountHelper.loginSucceeded becomes true, only when the token is
 * non-empty, the extracted value is non-empty and parsing returns non-null. Other outcomes report
 * -102, and a future that is not done reports nothing.
 */
package unnamed;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URLDecoder;

class AuthTokenCallback
    implements AccountManagerCallback
{

    public AuthTokenCallback(com.xiaomi.gamecenter.sdk.e e)
    {
        listener = e;
    }

    @Override
    public void run(AccountManagerFuture accountmanagerfuture)
    {
        if(accountmanagerfuture.isDone())
        {
            Object obj;
            String s = null;
            String s2;
            try
            {
                // Each catch sets s2 to null, while s keeps whatever was assigned before the
                // throw. So a failure on the second read still goes on with the token and caches a
                // null account name.
                s = ((Bundle)accountmanagerfuture.getResult()).getString("authtoken");
                s2 = ((Bundle)accountmanagerfuture.getResult()).getString("authAccount");
            }
            catch(OperationCanceledException operationcanceledexception)
            {
                operationcanceledexception.printStackTrace();
                s2 = null;
            }
            catch(AuthenticatorException authenticatorexception)
            {
                authenticatorexception.printStackTrace();
                s2 = null;
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
                s2 = null;
            }
            if(!TextUtils.isEmpty(s))
            {
                obj = com.xiaomi.gamecenter.sdk.SdkResources.getInstance().getString(348271332);
                PersistentCache.getInstance().put(((String) (obj)), s2);
                String s1 = com.xiaomi.gamecenter.sdk.SdkResources.getInstance().getString(-992246089);
                PersistentCache.getInstance().put(s1, s);
                // save runs after both puts, so the account name and the token are written
                // together.
                PersistentCache.getInstance().save();
                // The token is URL-decoded before extraction, so percent-encoded characters reach
                // extractServiceToken as plain text. URLDecoder.decode without a charset uses the
                // platform default encoding.
                obj = AccountHelper.extractServiceToken(URLDecoder.decode(s));
                if(!TextUtils.isEmpty(((CharSequence) (obj))) && com.xiaomi.gamecenter.sdk.protocol.LocalCredentialCache.parseAndSave(((String) (obj))) != null)
                {
                    AccountHelper.loginSucceeded = true;
                    listener.I(0);
                    return;
                } else
                {
                    listener.I(-102);
                    return;
                }
            } else
            {
                listener.I(-102);
                return;
            }
        } else
        {
            return;
        }
    }

    private com.xiaomi.gamecenter.sdk.e listener;
}
