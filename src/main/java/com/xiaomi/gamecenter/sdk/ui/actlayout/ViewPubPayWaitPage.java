/*
 * Shows a payment dialog for one order and moves it along through messages to a Handler. The
 * constructor reads the buy info from the incoming action request and posts 10000, which starts a
 * background query. showOrderInfo fills the PayInputView and chooses between paying and
 * recharging. A button click either posts 40000 to commit the payment or opens the pay-selection
 * page to recharge. commitPay reports through 50000 or 70000, and both paths set the action result
 * and finish the activity. The static helpers take the page as an argument and share its fields
 * (fromPage, canPay, balanceEnough, totalAmount and the two OrderInfo values).
 */
package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.xiaomi.gamecenter.sdk.b;
import com.xiaomi.gamecenter.sdk.component.PayInputView;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOffline;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;
import com.xiaomi.gamecenter.sdk.protocol.AccountStatus;
import com.xiaomi.gamecenter.sdk.protocol.OrderInfo;
import com.xiaomi.gamecenter.sdk.protocol.ProtocolApi;
import com.xiaomi.gamecenter.sdk.protocol.LocalCredentialCache;
import com.xiaomi.gamecenter.sdk.ui.ActionResult;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;
import com.xiaomi.gamecenter.sdk.ui.BaseActivityView;
import com.xiaomi.gamecenter.sdk.ui.MiActivity;

public class ViewPubPayWaitPage extends BaseActivityView implements View.OnClickListener {

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the page, so every
	 * message case below runs on that thread, including the ones commitPay posts.
	 */
	Handler handler = new PayWaitHandler(this);

	private Bundle argsBundle;
	/**
	 * Field initializers run after the superclass constructor, so getDataAction() already sees the
	 * state BaseActivityView built from the intent.
	 */
	private ActionTransfor.DataAction actionRequest = getDataAction();

	/**
	 * Comes from the request bundle. The constructor, showOrderInfo, startQueryThread and
	 * getOrderId all call equals on it, so it must be non-null once the query starts.
	 */
	String fromPage;
	boolean balanceEnough;
	MiBuyInfoOnline onlineBuyInfo;
	MiBuyInfoOffline offlineBuyInfo;

	/**
	 * Starts false and is not set again here, so onKeyDown leaves the back key to the default
	 * handling.
	 */
	boolean cancelable = false;
	
	/**
	 * Set by showOrderInfo; onClick reads it to choose between paying and recharging.
	 */
	boolean canPay;
	/**
	 * Stays 0.0 until a showOrderInfo call with updateBalance true, and keeps its last value on
	 * calls without it.
	 */
	double totalAmount;
	OrderInfo onlineInfo;
	OrderInfo offlineInfo;
	PayInputView waitView;
	
	@Override
	protected final void onViewCreated() {}

	@Override
	public final void onViewResume() {}

	public ViewPubPayWaitPage(Context context,Intent intent) {
		super(context, intent);


		// With no request, no buy info is read and fromPage stays null.
		if (actionRequest != null) {
			argsBundle = actionRequest.bundle;
			// The class loader must be set before the first read, because that read unparcels the
			// whole bundle, including the custom Parcelable.
			argsBundle.setClassLoader(MiBuyInfoOffline.class.getClassLoader());
			fromPage = argsBundle.getString("fromPage");

			if (fromPage.equals("offline")) {
				argsBundle.setClassLoader(MiBuyInfoOffline.class.getClassLoader());
				offlineBuyInfo = (MiBuyInfoOffline) argsBundle.getParcelable("BuyInfo");
			} else {
				argsBundle.setClassLoader(MiBuyInfoOnline.class.getClassLoader());
				onlineBuyInfo = (MiBuyInfoOnline) argsBundle.getParcelable("BuyInfo");
			}
		}
		
		
		// The query waits until the looper handles this message, after the constructor has
		// returned. startQueryThread uses waitView, which only createContentView creates.
		handler.sendEmptyMessage(10000);
	}

	/**
	 * Only the order that matches fromPage is used; the other argument is ignored. balanceEnough
	 * decides whether pay is enabled, but a balance below the price overrides it: with price 6.0
	 * and totalAmount 10.0, 10.0 - 6.0 = 4.0, so pay is shown; with totalAmount 5.0, the result is
	 * -1.0, so pay is hidden and disabled and recharge is shown.
	 */
	static void showOrderInfo(ViewPubPayWaitPage page, OrderInfo onlineOrder,
			OrderInfo offlineOrder, boolean updateBalance) {
		try {
			// If the package lookup fails, the stack trace is printed and the rest still runs
			// without an icon.
			PackageManager packageManager = page.getContext().getPackageManager();
			Drawable icon = packageManager.getPackageInfo(page.getContext().getPackageName(),
					PackageManager.GET_SIGNATURES).applicationInfo.loadIcon(packageManager);
			page.waitView.setIcon(icon);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// When both orders are null, only the icon is updated.
		if (onlineOrder != null || offlineOrder != null) {
			String productName;
			double price;
			if (page.fromPage.equals("online")) {
				page.onlineInfo = onlineOrder;
				page.balanceEnough = onlineOrder.isBalanceEnough();
				productName = onlineOrder.getProductName();
				price = onlineOrder.getPrice();
				if (updateBalance) {
					page.totalAmount = onlineOrder.getBalance();
				}
			} else {
				page.offlineInfo = offlineOrder;
				page.balanceEnough = offlineOrder.isBalanceEnough();
				productName = offlineOrder.getProductName();
				price = offlineOrder.getPrice();
				if (updateBalance) {
					page.totalAmount = offlineOrder.getBalance();
				}
			}
			if (page.balanceEnough) {
				page.waitView.setPayEnabled(true);
			} else {
				page.waitView.setPayEnabled(false);
			}
			// balance below the price: offer recharge instead of paying
			if (page.totalAmount - price < 0.0) {
				page.canPay = false;
				page.waitView.setPayVisible(false);
				page.waitView.setPayEnabled(false);
				page.waitView.setRechargeVisible(true);
			} else {
				page.canPay = true;
				page.waitView.setPayVisible(true);
				page.waitView.setRechargeVisible(false);
			}
			page.waitView.setProductName(productName);
			page.waitView.setPrice(String.valueOf(price));
			page.waitView.setBalance(String.valueOf(page.totalAmount));
			// The user name is filled in only when a cached credential exists.
			LocalCredentialCache userInfo = LocalCredentialCache.getCached();
			if (userInfo != null) {
				page.waitView.setUserName(userInfo.getName());
			}
		}
	}

	static void returnFailure(ViewPubPayWaitPage page, ActionResult result, int code) {
		page.setActionResult(result, -18003);
	}

	/**
	 * Blocks on ProtocolApi.queryAccount and then hands the outcome to the handler. A null status
	 * counts as no answer and leads to onPayFailed.
	 */
	static void commitPay(ViewPubPayWaitPage page, String orderId, String payInfo) {
		AccountStatus status = ProtocolApi.queryAccount(page.getContext(), orderId, payInfo);
		if (status != null) {
			page.handler.sendMessage(page.handler.obtainMessage(50000, status));
		} else {
			page.handler.sendEmptyMessage(70000);
		}
	}

	/**
	 * Always passes true, so handleResult takes the finished-payment path.
	 */
	static void onCommitResult(ViewPubPayWaitPage page, boolean success, AccountStatus status) {
		page.handleResult(true, status);
	}

	/**
	 * With bool true it needs a non-null res: code 200 gives ACTION_OK, any other code gives
	 * ACTION_FAIL, and then the activity finishes. With bool false res is not read; it opens the
	 * "selectpay" page with request code 1, which onActivityResult checks.
	 */
	private void handleResult(boolean bool, AccountStatus res) {
		if (bool) {
			if (res.getCode() == 200) {
				setActionResult(ActionResult.ACTION_OK, 0);
			} else {
				setActionResult(ActionResult.ACTION_FAIL, -18003);
			}
			((Activity) getContext()).finish();
		} else {
			Intent intent = new Intent(getContext(), MiActivity.class);
			intent.putExtra("classKey", "selectpay");
			intent.putExtra("onlineOrOffline", "offline");
			intent.putExtra("action_request", getDataAction());
			startActivityForResult(getContext(), intent, 1);
		}
	}

	/**
	 * Stops the spinner and shows the error before setting ACTION_FAIL and finishing the activity.
	 */
	static void onPayFailed(ViewPubPayWaitPage page) {
		page.waitView.setLoading(false);
		page.waitView.setErrorVisible(true);
		page.setActionResult(ActionResult.ACTION_FAIL, -18003);
		((Activity) page.getContext()).finish();
	}

	static String getOrderId(ViewPubPayWaitPage page) {
		return page.fromPage.equals("online") ? page.onlineInfo.getOrderId() : page.offlineInfo.getOrderId();
	}

	static void startCommitThread(ViewPubPayWaitPage page) {
		new CommitThread(page).start();
	}

	/**
	 * Both branches show the loading state before starting the thread; fromPage decides which
	 * query thread runs.
	 */
	static void startQueryThread(ViewPubPayWaitPage page) {
		if (page.fromPage.equals("offline")) {
			page.waitView.setLoading(true);
			new OfflineQueryThread(page).start();
		} else {
			page.waitView.setLoading(true);
			new OnlineQueryThread(page).start();
		}
	}

	static void startLoadThread(ViewPubPayWaitPage page) {
		new LoadThread(page).start();
	}

	/**
	 * Turns pay back on only when balanceEnough holds; otherwise it leaves the current state
	 * unchanged.
	 */
	static void restorePayEnabled(ViewPubPayWaitPage page) {
		if (page.balanceEnough) {
			page.waitView.setPayEnabled(true);
		}
	}

	@Override
	protected final void setupTitleBar() {
        titleBar.setVisibility(View.GONE);
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from handleResult's recharge path; only a RESULT_OK return reloads
		// the order.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			handler.sendEmptyMessage(90002);
		}
	}

	@Override
	protected final RelativeLayout.LayoutParams getContentLayoutParams() {
		// ARGB 0x50000000 is black at alpha 0x50 (80 of 255), which dims what lies behind the
		// dialog.
		backgroundLayout.setBackgroundColor(0x50000000);
		return new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected final void onViewPause() {}

	@Override
	protected final View createContentView() {

		// Forces landscape only for horizontal apps and leaves the orientation alone otherwise.
		if (b.I().getAppInfo().getOrientation()==ScreenOrientation.horizontal) {
			((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		RelativeLayout rootView = new RelativeLayout(getContext());
		rootView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		waitView= new PayInputView(getContext(), this);
		// A fixed 460 by 425 box, scaled, centred on a full-screen root.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scaleSize(460),
				scaleSize(425));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootView.addView(waitView, params);
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == waitView.getButtonId()) {
			// canPay true commits the payment; otherwise the button sends the user to recharge.
			if (canPay) {
				handler.sendEmptyMessage(40000);
			} else {
				handleResult(false, null);
			}
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumed only when cancelable is true; ACTION_CANCEL is set before the activity
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK && cancelable ) {
			setActionResult(ActionResult.ACTION_CANCEL, -12);
			((Activity) getContext()).finish();
			return true;
		}
		return false;
	}

	/**
	 * 10000 queries the order, 40000 pays it, 50000 carries the payment's answer, 70000 a payment
	 * that got no answer, 90002 reloads the balance after a recharge.
	 */
	static final class PayWaitHandler extends Handler {
		/**
		 * Holds the page for the handler's whole lifetime so that each case can reach its fields.
		 */
		final ViewPubPayWaitPage page;

		PayWaitHandler(ViewPubPayWaitPage page) {
			this.page = page;
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				startQueryThread(page);
				break;
			case 40000:
				// Pay is disabled and loading is shown before the commit thread starts; afterwards
				// restorePayEnabled can re-enable it only when balanceEnough holds.
				page.waitView.setPayEnabled(false);
				page.waitView.setLoading(true);
				startCommitThread(page);
				break;
			case 50000:
				onCommitResult(page, true, (AccountStatus) msg.obj);
				break;
			case 70000:
				onPayFailed(page);
				break;
			case 90002:
				page.waitView.setLoading(true);
				startLoadThread(page);
				break;
			default:
				break;
			}
		}
	}
}
