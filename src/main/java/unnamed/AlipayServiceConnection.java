/*
 * Links AlixPayHelper to the IAlixPay service. On connect it wraps the binder and notifies under
 * holder.retryCount, waking an AlipayPayTask that waits for the interface. On disconnect it clears
 * holder.alixPay.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

final class AlipayServiceConnection implements ServiceConnection {
	final AlixPayHelper holder;
	
	AlipayServiceConnection(AlixPayHelper holder) {
	    this.holder = holder;
	}

	@Override
	public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
	    synchronized (holder.retryCount) {
	    	holder.alixPay = IAlixPay.Stub.asInterface(paramIBinder);
	    	holder.retryCount.notify();
	    	return;
	    }
	  }

	  @Override
	  public final void onServiceDisconnected(ComponentName paramComponentName) {
	    holder.alixPay = null;
	  }
}
