/*
 * Runs one payment at a time. startPayment refuses while started is set, binds to the service in
 * the com.alipay.android.app package if no service object is held yet, and runs the payment task
 * on a new thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;

public class AlixPayHelper
{
	static String TAG;
	Integer retryCount;
	IAlixPay alixPay;
	boolean started;
	Activity activity;
	ServiceConnection connection;
	IRemoteServiceCallback callback;

	public AlixPayHelper()
	{
		super();
		retryCount = 0;
		alixPay = null;
		started = false;
		activity = null;
		// Both listeners receive this helper, so they read and write the same fields.
		connection = new AlipayServiceConnection(this);
		callback = new AlipayRemoteCallback(this);
	}

	static
	{
		TAG = "MobileSecurePayer";
	}

	public final boolean startPayment(String s, Handler handler, int i, Activity paramActivity)
	{
		if (this.started)
			return false;
		this.started = true;
		this.activity = paramActivity;
		if (this.alixPay == null)
			this.activity.getApplicationContext().bindService(new Intent(IAlixPay.class.getName()).setPackage("com.alipay.android.app"), this.connection, Context.BIND_AUTO_CREATE);
		// The thread starts without waiting for the bind to finish.
		new Thread(new AlipayPayTask(this, s, 1, handler)).start();
		return true;
	}
}
