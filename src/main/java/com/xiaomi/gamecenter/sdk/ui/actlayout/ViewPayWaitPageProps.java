/*
 * Runs the same waiting flow for props purchases. A non-cancelable progress dialog sits over an
 * empty, dimmed layout while a PropsWaitTask runs on its own thread with the MiBuyInfoOffline read
 * from the bundle. The constructor posts 10000 to a PropsWaitHandler, and the static
 * sendMessage10002, 10003 and 10004 post further messages. The finish helpers dismiss the dialog,
 * set a result and close the activity: ACTION_OK with 0, ACTION_OK with -18005, or ACTION_FAIL
 * with -18003. onViewRelease notifies the task's lock when its state is 1, and no key is consumed.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.xiaomi.gamecenter.sdk.b;
import com.xiaomi.gamecenter.sdk.SdkResources;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOffline;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;
import com.xiaomi.gamecenter.sdk.ui.ActionResult;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;
import com.xiaomi.gamecenter.sdk.ui.BaseActivityView;

import unnamed.StatisticsLogger;

public class ViewPayWaitPageProps extends BaseActivityView {

	/**
	 * Null when there is no data action, and in that case PropsWaitTask receives null.
	 */
	MiBuyInfoOffline buyInfo;
	PropsWaitTask waitTask;
	ProgressDialog progressDialog;
	String message;

	Handler handler = new PropsWaitHandler(this);

	public ViewPayWaitPageProps(Context context, Intent intent) {
		super(context, intent);
		ActionTransfor.DataAction dataAction = this.getDataAction();
		if (dataAction != null) {
			Bundle bundle = dataAction.bundle;
			// The class loader is set before getParcelable so the bundle can unmarshal the
			// parcelled buy info.
			bundle.setClassLoader(MiBuyInfoOnline.class.getClassLoader());
			buyInfo = bundle.getParcelable("BuyInfo");
		}

		// The 10000 message is handled after construction, once the handler's looper reaches it.
		handler.sendEmptyMessage(10000);
	}

	/**
	 * Still reports ACTION_OK, but with code -18005 instead of the 0 that finishWithSuccess uses.
	 */
	static void finishWithPending(ViewPayWaitPageProps props) {
		props.dismissProgress();
		props.setActionResult(ActionResult.ACTION_OK, -18005);
		((Activity) props.getContext()).finish();
	}

	static void finishWithSuccess(ViewPayWaitPageProps props) {
		props.dismissProgress();
		props.setActionResult(ActionResult.ACTION_OK, 0);
		((Activity) props.getContext()).finish();
	}

	/**
	 * Dismisses only a dialog that is showing, then clears the field so showProgress can build a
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

	static void sendMessage10003(ViewPayWaitPageProps props) {
		props.handler.sendEmptyMessage(10003);
	}

	static void startWaitTask(ViewPayWaitPageProps props) {
		// Kept in a field so onViewRelease can reach the task's lock and state.
		props.waitTask = new PropsWaitTask(props, props.buyInfo);
		new Thread(props.waitTask).start();
	}

	static void showProgress(ViewPayWaitPageProps props) {
		// The null check keeps a single dialog, even if showProgress runs twice.
		if (props.progressDialog == null) {
			String text = SdkResources.getInstance().getString(-1821407246);
			props.progressDialog = ProgressDialog.show(props.getContext(), null, text);
			props.progressDialog.setCancelable(false);
		}
	}

	static void finishWithFailure(ViewPayWaitPageProps props) {
		props.dismissProgress();
		props.setActionResult(ActionResult.ACTION_FAIL, -18003);
		((Activity) props.getContext()).finish();
	}

	static void sendMessage10004(ViewPayWaitPageProps props) {
		props.handler.sendEmptyMessage(10004);
	}

	static void sendMessage10002(ViewPayWaitPageProps props) {
		props.handler.sendEmptyMessage(10002);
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
		// Statistics are uploaded whenever this content is built.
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
		// Every key returns false, so back is left unhandled here and this page sets no cancel
		// result.
		return false;
	}

}
