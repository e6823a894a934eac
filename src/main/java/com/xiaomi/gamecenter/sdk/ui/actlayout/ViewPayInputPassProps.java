/*
 * Shows a centered payment panel for a props purchase over a dimmed background, filled from the
 * bundle of the incoming data action, and reports the outcome through setActionResult. The
 * constructor reads the bundle and posts message 10000 to its handler. showPayInfo copies the app
 * icon, coin name, amount, balance, the NeedAuth flag and the cached user name into the
 * PayInputView. When authorization is required, a click on the pay button posts 20000; otherwise
 * it reports ACTION_OK with code 0 and finishes the activity at once. startAuth disables the pay
 * button and starts a PropsAuthThread, and the back key cancels with code -12.
 */
package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.xiaomi.gamecenter.sdk.b;
import com.xiaomi.gamecenter.sdk.component.PayInputView;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;
import com.xiaomi.gamecenter.sdk.protocol.LocalCredentialCache;
import com.xiaomi.gamecenter.sdk.ui.ActionResult;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;
import com.xiaomi.gamecenter.sdk.ui.BaseActivityView;

public class ViewPayInputPassProps extends BaseActivityView implements View.OnClickListener {
	/**
	 * Can be null; bundle then stays null and showPayInfo skips every bundle-driven field.
	 */
	private ActionTransfor.DataAction dataAction;
	PayInputView payView;
	Bundle bundle;
	/**
	 * Set only by showPayInfo from the "NeedAuth" key and false until then, so a click before that
	 * runs takes the immediate ACTION_OK path.
	 */
	boolean needAuth;
	
	Handler handler = new InputPassPropsHandler(this);

	public ViewPayInputPassProps(Context paramContext, Intent paramIntent) {
		super(paramContext, paramIntent);
		dataAction = getDataAction();
		if (dataAction != null) {
			bundle = dataAction.bundle;
		}
		
		// Posted only after bundle is assigned, so code handling 10000 already sees the bundle.
		handler.sendEmptyMessage(10000);
	}

	// 显示应用图标和支付信息
	static void showPayInfo(ViewPayInputPassProps props) {
		try {
			PackageManager packageManager = props.getContext().getPackageManager();
			// Loads this app's own launcher icon. A NameNotFoundException only leaves the icon
			// unset, and the bundle fields below are still filled.
			Drawable icon = packageManager.getPackageInfo(props.getContext().getPackageName(),
					PackageManager.GET_SIGNATURES).applicationInfo.loadIcon(packageManager);
			props.payView.setIcon(icon);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (props.bundle != null) {
			props.needAuth = props.bundle.getBoolean("NeedAuth");
			String coinName = props.bundle.getString("CoinName");
			// Missing keys fall back to Bundle defaults: 0.0 for the doubles, false for NeedAuth
			// and null for CoinName. For example, a mili of 6.0 is shown as the text "6.0".
			double mili = props.bundle.getDouble("mili");
			double balance = props.bundle.getDouble("userBanlance");
			if (props.needAuth) {
				props.payView.setNeedAuth(true);
			} else {
				props.payView.setNeedAuth(false);
			}
			props.payView.setCoinName(coinName);
			props.payView.setMili(String.valueOf(mili));
			props.payView.setBalance(String.valueOf(balance));
			// The user name is set only when a cached credential exists; otherwise the view keeps
			// whatever it already shows.
			LocalCredentialCache session = LocalCredentialCache.getCached();
			if (session != null) {
				props.payView.setUserName(session.getName());
			}
		}
	}

	static void reportFailure(ViewPayInputPassProps props, ActionResult result, int code) {
		// Passes the given result on, always with code -18003.
		props.setActionResult(result, -18003);
	}

	static void startAuth(ViewPayInputPassProps props) {
		// The button is disabled before the auth thread starts.
		props.payView.setPayEnabled(false);
		new PropsAuthThread(props).start();
	}

	static void reportSuccess(ViewPayInputPassProps props, ActionResult result, int code) {
		props.setActionResult(result, 0);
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
		// Translucent black (alpha 80 of 255) dims whatever is behind this full-screen content.
		backgroundLayout.setBackgroundColor(Color.argb(80, 0, 0, 0));
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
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

		payView = new PayInputView(getContext(), this);
		// The panel is 460 by 425 design units, converted by scaleSize and centered in the
		// full-screen root.
		oParams = new RelativeLayout.LayoutParams(scaleSize(460), scaleSize(425));
		oParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		context.addView(payView, oParams);

		return context;
	}

	@Override
	public final void onViewResume() {
		// do nothing
	}

	@Override
	public void onClick(View view) {
		// Only the pay button is acted on; clicks from any other view id fall through with no
		// effect.
		if (view.getId() == payView.getButtonId()) {
			if (needAuth) {
				handler.sendEmptyMessage(20000);
			} else {
				setActionResult(ActionResult.ACTION_OK, 0);
				((Activity) getContext()).finish();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setActionResult(ActionResult.ACTION_CANCEL, -12);
			((Activity) getContext()).finish();
			return true;
		} else {
			return false;
		}
	}

}
