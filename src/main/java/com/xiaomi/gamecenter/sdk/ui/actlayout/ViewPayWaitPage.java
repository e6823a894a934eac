/*
 * Shows only a non-cancelable progress dialog over an empty, dimmed full-screen layout while a
 * PayWaitTask runs on its own thread with the online buy info read from the bundle. The
 * constructor posts 10000, and handling it shows the dialog and then starts the task. The static
 * sendMessage10002 and sendMessage10003 post the success and failure messages. Those dismiss the
 * dialog, set ACTION_OK with 0 or ACTION_FAIL with -18003, and finish, so the UI work runs on the
 * handler's thread. onViewRelease wakes the task's lock when its state is 1, and the back key is
 * never consumed.
 */
package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.xiaomi.gamecenter.sdk.b;
import com.xiaomi.gamecenter.sdk.SdkResources;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;
import com.xiaomi.gamecenter.sdk.ui.ActionResult;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;
import com.xiaomi.gamecenter.sdk.ui.BaseActivityView;

import unnamed.StatisticsLogger;

public class ViewPayWaitPage extends BaseActivityView {

	/**
	 * Null when there is no data action, and in that case PayWaitTask is built with null.
	 */
	MiBuyInfoOnline buyInfo;
	PayWaitTask waitTask;
	ProgressDialog progressDialog;
	String message;

	Handler handler = new PayWaitHandler(this);

	public ViewPayWaitPage(Context context, Intent intent) {
		super(context, intent);
		ActionTransfor.DataAction dataAction = this.getDataAction();
		if (dataAction != null) {
			Bundle bundle = dataAction.bundle;
			// The class loader is set before getParcelable so the bundle can unmarshal the
			// parcelled MiBuyInfoOnline class.
			bundle.setClassLoader(MiBuyInfoOnline.class.getClassLoader());
			buyInfo = bundle.getParcelable("BuyInfo");
		}

		// The 10000 message is handled after the constructor returns, once the handler's looper
		// reaches it.
		handler.sendEmptyMessage(10000);
	}

	static void sendMessage10003(ViewPayWaitPage page) {
		page.handler.sendEmptyMessage(10003);
	}

	static void finishWithSuccess(ViewPayWaitPage page) {
		page.dismissProgress();
		page.setActionResult(ActionResult.ACTION_OK, 0);
		((Activity) page.getContext()).finish();
	}

	/**
	 * Dismisses only a dialog that is showing, then clears the field so showProgress can create a
	 * new one. Exceptions are printed and swallowed.
	 */
	final void dismissProgress() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void sendMessage10002(ViewPayWaitPage page) {
		page.handler.sendEmptyMessage(10002);
	}

	static void startWaitTask(ViewPayWaitPage page) {
		// Kept in a field so onViewRelease can reach the task's lock and state.
		page.waitTask = new PayWaitTask(page, page.buyInfo);
		new Thread(page.waitTask).start();
	}

	static void showProgress(ViewPayWaitPage page) {
		// The null check stops a second dialog from stacking on the first.
		if (page.progressDialog == null) {
			String text = SdkResources.getInstance().getString(-1821407246);
			page.progressDialog = ProgressDialog.show(page.getContext(), null, text);
			page.progressDialog.setCancelable(false);
		}
	}

	static void finishWithFailure(ViewPayWaitPage page) {
		page.dismissProgress();
		page.setActionResult(ActionResult.ACTION_FAIL, -18003);
		((Activity) page.getContext()).finish();
	}

	@Override
	protected final void setupTitleBar() {
		titleBar.setVisibility(View.GONE);
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// do nothing
	}

	@Override
	protected final RelativeLayout.LayoutParams getContentLayoutParams() {
		backgroundLayout.setBackgroundColor(Color.argb(80, 0, 0, 0));
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected final void onViewPause() {
		// do nothing
	}

	@Override
	protected final void onViewRelease() {
		if (waitTask != null) {
			// 唤醒等待中的任务
			if (waitTask.lock != null && waitTask.state == 1) {
				try {
					synchronized (waitTask.lock) {
						waitTask.lock.notifyAll();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			Object request = waitTask.request;
		}
	}

	@Override
	protected final View createContentView() {
		// 强制横屏显示
		if(b.I().getAppInfo().getOrientation() == ScreenOrientation.horizontal) {
			((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Statistics are uploaded each time this content is built.
		StatisticsLogger.uploadLog(getContext());
		RelativeLayout.LayoutParams oParams;

		RelativeLayout context = new RelativeLayout(getContext());
		oParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		context.setLayoutParams(oParams);

		return context;
	}

	@Override
	public final void onViewResume() {
		// do nothing
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, back included, returns false, so this page sets no result on its own and
		// leaves the key unhandled.
		return false;
	}


	/**
	 * 10000 opens the order page through PayWaitTask, 10002 ends with success, 10003 with failure.
	 */
	static final class PayWaitHandler extends Handler {
		/**
		 * The page whose helper methods each message calls.
		 */
		final ViewPayWaitPage page;

		PayWaitHandler(ViewPayWaitPage page) {
			this.page = page;
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				// The dialog is shown before the task starts, so it already exists if the task
				// posts a finishing message quickly.
				showProgress(page);
				startWaitTask(page);
				break;
			case 10002:
				finishWithSuccess(page);
				break;
			case 10003:
				finishWithFailure(page);
				break;
			default:
				break;
			}
		}
	}
}
