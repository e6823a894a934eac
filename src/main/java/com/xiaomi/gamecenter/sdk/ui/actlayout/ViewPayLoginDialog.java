/*
 * Presents a login panel over a dimmed background, with links to a registration page and a help
 * web page, and returns a token and account id through the data action's bundle. The constructor
 * reads the bundle, decides whether LoginView's extra button shows, logs a statistics event and
 * posts 90002 to its handler. The login button reposts 20000, and startLogin shows a
 * non-cancelable progress dialog once and runs a LoginThread. onLoginSuccess saves the account
 * name to PersistentCache, writes the token and account id into the bundle, reports ACTION_OK and
 * finishes. A successful registration return on request code 1 fills in and submits the form,
 * while close cancels with -106 and back with -12.
 */
package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.xiaomi.gamecenter.sdk.b;
import com.xiaomi.gamecenter.sdk.SdkResources;
import com.xiaomi.gamecenter.sdk.component.LoginView;
import com.xiaomi.gamecenter.sdk.entry.AppType;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;
import com.xiaomi.gamecenter.sdk.protocol.ProtocolKeys;
import com.xiaomi.gamecenter.sdk.ui.ActionResult;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;
import com.xiaomi.gamecenter.sdk.ui.BaseActivityView;
import com.xiaomi.gamecenter.sdk.ui.MiActivity;

import unnamed.LoginResult;
import unnamed.PersistentCache;
import unnamed.StatisticsLogger;

public class ViewPayLoginDialog extends BaseActivityView implements View.OnClickListener {

	ProgressDialog progressDialog;
	PersistentCache cache;
	LoginView loginView;
	/**
	 * Resolved once, when the class is loaded, from SdkResources.
	 */
	private static final String[] labels = { SdkResources.getInstance().getString(-360541314) };
	private ActionTransfor.DataAction dataAction;
	Bundle bundle;
	/**
	 * Starts true and is only read in this file; it decides whether the back key is consumed.
	 */
	boolean buttonShow = true;

	Handler handler = new LoginDialogHandler(this);

	public ViewPayLoginDialog(Context paramContext, Intent paramIntent) {
		super(paramContext, paramIntent);
		dataAction = getDataAction();
		if (dataAction != null) {
			bundle = dataAction.bundle;
		}
		// The extra button shows only when the bundle's isButtonShow is true and the app info
		// reports the button enabled and an online app type. For example, isButtonShow true with
		// an offline app type hides it. A null app info leaves visibility as it was.
		if(bundle.getBoolean("isButtonShow")) {
			MiAppInfo appInfo = b.I().getAppInfo();
			if(appInfo != null) {
				if(appInfo.isButtonEnabled() && appInfo.getAppType() == AppType.online) {
					loginView.setExtraButtonVisible(true);
				} else {
					loginView.setExtraButtonVisible(false);
				}
			}
		} else {
			loginView.setExtraButtonVisible(false);
		}

		cache = PersistentCache.getInstance();
		// Login statistics use one tag with stage numbers: 1 here, 3 for the link click and 5 on
		// success.
		StatisticsLogger.writeLog(getContext(), "gamexm_sdk_login", 1, null);

		// Posted last, so the cache and the button state are settled before the message is
		// handled.
		handler.sendEmptyMessage(90002);
	}

	// 登录成功：保存账号并返回结果
	static void onLoginSuccess(ViewPayLoginDialog dialog, LoginResult result) {
		// The account name is persisted first, so the next registration return can read it back
		// from the cache.
		dialog.cache.put(ProtocolKeys.KEY_ACCOUNT, dialog.loginView.getUserName());
		dialog.cache.save();
		// Token and account id go into the data action's bundle before the result is set and the
		// activity finishes.
		dialog.bundle.putString(ProtocolKeys.KEY_TOKEN, result.getToken());
		dialog.bundle.putString(ProtocolKeys.KEY_ACCOUNT_ID, result.getAccountId());
		StatisticsLogger.writeLog(dialog.getContext(), "gamexm_sdk_login", 5, null);
		dialog.setActionResult(ActionResult.ACTION_OK, 0);
		((Activity) dialog.getContext()).finish();
	}

	/**
	 * Dismisses only a dialog that is showing and then clears the field, so the next startLogin
	 * builds a new dialog. Any exception from dismiss is printed and swallowed.
	 */
	static void dismissProgress(ViewPayLoginDialog dialog) {
		try {
			if (dialog.progressDialog != null && dialog.progressDialog.isShowing()) {
				dialog.progressDialog.dismiss();
				dialog.progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void startLogin(ViewPayLoginDialog dialog) {
		// A dialog is created only when none is held, so repeated login attempts reuse the dialog
		// already shown.
		if (dialog.progressDialog == null) {
			String message = SdkResources.getInstance().getString(-1008732472);
			dialog.progressDialog = ProgressDialog.show(dialog.getContext(), null, message);
			dialog.progressDialog.setCancelable(false);
		}
		new LoginThread(dialog).start();
	}

	static void enableInput(ViewPayLoginDialog dialog, boolean enabled) {
		dialog.loginView.setInputEnabled(enabled);
	}

	static void cancelTimeout(ViewPayLoginDialog dialog) {
		// Drops any pending 90000 message. The hasMessages check only skips a removal that has
		// nothing to remove.
		if (dialog.handler.hasMessages(90000)) {
			dialog.handler.removeMessages(90000);
		}
	}

	@Override
	protected final void setupTitleBar() {
		titleBar.setVisibility(View.GONE);
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 1, which the register button uses, is handled; other codes are
		// ignored.
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				String uName = cache.getString(ProtocolKeys.KEY_ACCOUNT);
				// The password comes from a static field on ViewRegistSubPage, and the account
				// name comes from the cache written under KEY_ACCOUNT.
				String uPass = ViewRegistSubPage.registeredPassword;
				if (uName != null) {
					loginView.setUserName(uName);
				}
				if (uPass != null) {
					loginView.setPassword(uPass);
				}
				// Submits even when one of the values was null; that field keeps whatever it held
				// before.
				loginView.submit();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected final RelativeLayout.LayoutParams getContentLayoutParams() {
		// Dims the background and fills the screen, with the root centered in its parent.
		backgroundLayout.setBackgroundColor(Color.argb(80, 0, 0, 0));
		RelativeLayout.LayoutParams oParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		oParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		return oParams;
	}

	@Override
	protected final void onViewPause() {
		// do nothing
	}

	@Override
	protected final void onViewRelease() {
		// do nothing
	}

	@Override
	protected final View createContentView() {
		// 强制横屏显示
		if(b.I().getAppInfo().getOrientation() == ScreenOrientation.horizontal) {
			((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		RelativeLayout.LayoutParams oParams;

		RelativeLayout context = new RelativeLayout(getContext());
		oParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		context.setLayoutParams(oParams);

		// 登录窗口背景
		RelativeLayout loginBg = new RelativeLayout(getContext());
		loginBg.setBackgroundColor(0xff898989);
		// The drawable replaces the gray color set just above as the panel's background.
		loginBg.setBackgroundDrawable(SdkResources.getInstance().getDrawable(1340804764));// 登录窗口的背景
		oParams = new RelativeLayout.LayoutParams(scaleSize(460), scaleSize(450));
		oParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		context.addView(loginBg, oParams);

		// 登录窗口
		loginView = new LoginView(getContext(), this);
		// LoginView takes the same 460 by 450 scaled size as its background panel.
		oParams = new RelativeLayout.LayoutParams(scaleSize(460), scaleSize(450));
		loginBg.addView(loginView, oParams);

		return context;
	}

	@Override
	public final void onViewResume() {
		// do nothing
	}

	@Override
	public void onClick(View view) {
		int tag = view.getId();
		if (tag == loginView.getLoginButtonId()) {

			// 点击登录按钮
			handler.hasMessages(20000);
			// Removing any queued 20000 before posting leaves a single pending login request, even
			// after fast repeated taps.
			handler.removeMessages(20000);
			handler.sendEmptyMessage(20000);

		} else if (tag == loginView.getRegisterButtonId()) {

			// 点击注册按钮
			handler.hasMessages(20000);
			// Clears any queued login before leaving for registration, so the attempt cannot start
			// behind the new screen.
			handler.removeMessages(20000);

			Intent intent = new Intent(getContext(), MiActivity.class);
			// Opens MiActivity with classKey registsubpage and the same data action; the reply
			// arrives in onActivityResult under request code 1.
			intent.putExtra("classKey", "registsubpage");
			intent.putExtra("action_request", getDataAction());
			startActivityForResult(getContext(), intent, 1);

		} else if (tag == loginView.getLinkButtonId()) {

			// 打开网页
			StatisticsLogger.writeLog(getContext(), "gamexm_sdk_login", 3, null);
			// The page address comes from SdkResources and is opened through an ACTION_VIEW
			// intent.
			Uri uri = Uri.parse(SdkResources.getInstance().getString(-1065434729));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			getContext().startActivity(intent);

		} else if (tag == loginView.getCloseButtonId()) {

			// 点击关闭按钮
			setActionResult(ActionResult.ACTION_CANCEL, -106);
			((Activity) getContext()).finish();

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while buttonShow is true. Otherwise false is returned and the key
		// is left to the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK && buttonShow) {
			setActionResult(ActionResult.ACTION_CANCEL, -12);
			((Activity) getContext()).finish();
			return true;
		} else {
			return false;
		}
	}

}
