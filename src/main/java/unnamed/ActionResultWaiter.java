/*
 * Runs the fallback login. After an optional fast login from the cached credential, it opens the
 * "key_paylogindialog" action through ActionTransfor and blocks its thread until onActionResult
 * delivers a DataAction. run and onActionResult meet on this object's monitor: run waits while
 * actionResult is null, and onActionResult stores the result and wakes it. The action of the
 * stored result decides the code given to resultCallback.I. For an OK result, the credential is
 * parsed and saved through LocalCredentialCache.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.protocol.LocalCredentialCache;
import com.xiaomi.gamecenter.sdk.protocol.ProtocolApi;
import com.xiaomi.gamecenter.sdk.protocol.ProtocolKeys;
import com.xiaomi.gamecenter.sdk.ui.ActionCallback;
import com.xiaomi.gamecenter.sdk.ui.ActionResult;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;

final class ActionResultWaiter implements ActionCallback, Runnable {
    final AccountLoginFlow loginFlow;
    ActionTransfor.DataAction actionResult;

    ActionResultWaiter(AccountLoginFlow loginFlow) {
       this.loginFlow = loginFlow;
    }

    @Override
    public final void onActionResult(ActionTransfor.DataAction actionResult) {
       // Stored before notifyAll, so the loop in run sees a non-null value when it wakes.
       this.actionResult = actionResult;
       synchronized(this) {
          notifyAll();
       }
    }

    @Override
    public final void run() {
       if(loginFlow.fastLogin && LocalCredentialCache.getCached() != null) {
          if(ProtocolApi.checkUserLogin(loginFlow.context)) {
             AccountHelper.loginSucceeded = true;
             loginFlow.resultCallback.I(0);
             return;
          }

          LocalCredentialCache.deleteFile();
       }

       // The showButton flag reaches the dialog as the isButtonShow extra.
       Bundle paramBundle = new Bundle();
       paramBundle.putBoolean("isButtonShow", loginFlow.showButton);
       ActionTransfor.startAction(loginFlow.context, "key_paylogindialog", new ActionTransfor.DataAction(paramBundle), this,true);

        try {
            // The field is checked under the monitor before waiting, so a result that arrives
            // before wait is reached is not missed. The loop also absorbs spurious wakeups.
            synchronized(this) {
                while(this.actionResult == null) {
                    wait();
                }
            }
        } catch (InterruptedException ex1){
            ex1.printStackTrace();
        }

       // An action that is none of fail, cancel or OK leads to no callback call.
       if(this.actionResult.action == ActionResult.ACTION_FAIL) {
          loginFlow.resultCallback.I(this.actionResult.errorCode);
       } else if(this.actionResult.action == ActionResult.ACTION_CANCEL) {
          // A cancel maps to -106 only when the dialog reported -106; any other cancel code
          // becomes -12.
          if(this.actionResult.errorCode == -106) {
             loginFlow.resultCallback.I(-106);
          } else {
             loginFlow.resultCallback.I(-12);
          }
       } else if(this.actionResult.action == ActionResult.ACTION_OK) {
          String serialize = this.actionResult.bundle.getString(ProtocolKeys.KEY_CREDENTIAL);
          LocalCredentialCache credential = LocalCredentialCache.parseAndSave(serialize);
          // An empty credential string, or one that parseAndSave cannot turn into a credential,
          // gives -102 and leaves loginSucceeded false.
          if(TextUtils.isEmpty(serialize) || credential == null) {
             loginFlow.resultCallback.I(-102);
             return;
          }

          AccountHelper.loginSucceeded = true;
          loginFlow.resultCallback.I(0);
       }

    }
}
