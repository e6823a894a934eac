/*
 * Makes one payment through the bound IAlixPay service on a worker thread and posts the outcome to
 * a Handler. It shares state with AlixPayHelper. It waits on holder.retryCount until
 * AlipayServiceConnection stores alixPay and notifies, registers holder.callback around the Pay
 * call, then clears holder.started and unbinds holder.connection. The handler gets one message on
 * both paths, with what set to messageWhat and obj set to the service's result string or the
 * exception text.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.IAlixPay;

final class AlipayPayTask implements Runnable {
    final AlixPayHelper holder;
    final String payInfo;
    final int messageWhat;
    final Handler resultHandler;

    AlipayPayTask(AlixPayHelper holder, String payInfo, int messageWhat, Handler resultHandler) {
        this.holder = holder;
        this.payInfo = payInfo;
        this.messageWhat = messageWhat;
        this.resultHandler = resultHandler;
    }

    @Override
    public final void run() {
        try {
            // retryCount serves here as the lock shared with onServiceConnected. The wait is
            // skipped when the service is already bound.
            synchronized (holder.retryCount) {
                if (holder.alixPay == null) {
                    holder.retryCount.wait();
                }
            }
            holder.alixPay.registerCallback(holder.callback);
            String pay = holder.alixPay.Pay(payInfo);
            String tag = AlixPayHelper.TAG;
            StringBuilder info = new StringBuilder();
            info.append("After Pay: ").append(pay);
            ShellUtil.init();
            // Cleanup order: clear started, unregister the callback, unbind the service, then stop
            // it. A failure to stop is only printed, and the result message is still sent.
            holder.started = false;
            holder.alixPay.unregisterCallback(holder.callback);
            holder.activity.getApplicationContext().unbindService(holder.connection);
            try {
                holder.activity.stopService(new Intent(IAlixPay.class.getName()).setPackage("com.alipay.android.app"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message msg = new Message();
            msg.what = this.messageWhat;
            msg.obj = pay;
            this.resultHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            holder.started = false;
            // unbindService throws if the connection was never registered; that is ignored so the
            // error message still reaches the handler.
            try {
                holder.activity.getApplicationContext().unbindService(holder.connection);
            } catch (Exception ignored) {
            }
            Message msg = new Message();
            msg.what = this.messageWhat;
            msg.obj = e.toString();
            this.resultHandler.sendMessage(msg);
        }
    }
}
