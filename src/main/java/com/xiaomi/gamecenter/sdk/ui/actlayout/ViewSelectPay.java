/*
 * Builds a payment-method picker screen: createContentView lays a vertical option list above a
 * bottom-centred title button, and setupTitleBar adds a close button wired to this view's onClick.
 * onViewCreated starts a PayQueryTask on a background thread, and loadPayChannels fills the list
 * with one clickable row per charge type. A click launches MiActivity with request code 1 for the
 * chosen channel, and a RESULT_OK reply finishes the hosting activity with that result. On
 * release, a task waiting on its lock is woken and code 20000 is posted to the handler.
 */
package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.xiaomi.gamecenter.sdk.SdkResources;
import com.xiaomi.gamecenter.sdk.component.ButtonLayout;
import com.xiaomi.gamecenter.sdk.component.PayOptionView;
import com.xiaomi.gamecenter.sdk.protocol.ChannelConfig;
import com.xiaomi.gamecenter.sdk.protocol.ChargeTypeManager;
import com.xiaomi.gamecenter.sdk.protocol.PayChannel;
import com.xiaomi.gamecenter.sdk.ui.BaseActivityView;
import com.xiaomi.gamecenter.sdk.ui.DrawableHelper;
import com.xiaomi.gamecenter.sdk.ui.LogTitleButton;
import com.xiaomi.gamecenter.sdk.ui.MiActivity;

public class ViewSelectPay extends BaseActivityView implements View.OnClickListener {
	/**
	 * Cleared to null after a dismiss, so a repeated dismissProgressDialog call skips it.
	 */
	ProgressDialog progressDialog;
	

	LinearLayout payListLayout;
	private ButtonLayout closeButton;

	PayOptionView[] payOptions;
	
	/**
	 * Receives the codes 50000 (from onClick) and 20000 (from onViewRelease) sent by this class.
	 */
	Handler handler = new PayResultHandler(this); 
	
	ChannelConfig[] payChannels;
	PayQueryTask queryTask;

	public ViewSelectPay(Context context, Intent intent) {
		super(context, intent);
	}

	/**
	 * The field is cleared only when the dialog was showing; any exception from dismissing is
	 * printed and ignored, so callers need no handling.
	 */
	void dismissProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void startQueryTask() {
		queryTask = new PayQueryTask(this);
		// The task runs off the UI thread; its reference is kept so onViewRelease can wake it.
		new Thread(queryTask).start();
	}

	// Rebuilds the list of payment options from the available charge types.
	void loadPayChannels() {
		// When no charge types are returned, the existing list is left untouched.
		payChannels = ChargeTypeManager.getChargeTypes(getContext());
		if (payChannels != null) {
			if (payListLayout != null) {
				// Clearing first keeps a reload from duplicating rows.
				payListLayout.removeAllViews();
			}
			payOptions = new PayOptionView[payChannels.length];
			SdkResources resourceManager = SdkResources.getInstance();
			for (int i = 0; i < payChannels.length; i++) {
				payOptions[i] = new PayOptionView(getContext());
				// The id equals the view's hashCode, which onClick compares against v.getId() to
				// find the clicked option.
				payOptions[i].setId(payOptions[i].hashCode());
				payOptions[i].setOnClickListener(this);
				payOptions[i].setIcon(payChannels[i].getIcon());
				payOptions[i].setChannel(payChannels[i].getChannel());
				// Only alipayapk rows get the recommended flag, and it is true only when that row
				// is first in the list.
				if (payChannels[i].getChannel() == PayChannel.alipayapk) {
					if (i == 0) {
						payOptions[i].setRecommended(true);
					} else {
						payOptions[i].setRecommended(false);
					}
				}
				payOptions[i].setBackgroundDrawable(DrawableHelper.createBackground(576927905, 576917232));
				payOptions[i].setLabels(payChannels[i].getName(), payChannels[i].getLabel());
				// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; each option is followed by a
				// divider, so three channels give six children, the last one a divider.
				LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(-1, -2);
				payListLayout.addView(payOptions[i], optionParams);
				ImageView divider = new ImageView(getContext());
				divider.setBackgroundDrawable(resourceManager.getDrawable(1188990633));
				LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, -2);
				dividerParams.setMargins(scaleSize(20), 0, scaleSize(20), 0);
				payListLayout.addView(divider, dividerParams);
			}
		}
	}

	/**
	 * Returns false for every key, so this view consumes none.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every launch in onClick uses request code 1; any result other than RESULT_OK leaves the
		// screen open.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				setPageResult(getContext(), Activity.RESULT_OK, data);
				Activity activity = (Activity) getContext();
				activity.finish();
			}
		}
	}

	public void onClick(View v) {

		int id = v.getId();

		if (id == closeButton.getBackButtonId()) {
			Activity activity = (Activity) getContext();
			activity.finish();

		} else {

        	// The first option whose id and channel both match launches its target and stops the
        	// loop; alipayapk is routed by position, so index 0 opens the aliapk page, index 2
        	// posts 50000, and an alipayapk row at index 1 matches no branch and does nothing.
        	for (int i = 0; i < payOptions.length; i++) {
				if (id == payOptions[i].hashCode()
						&& PayChannel.cardpay == payOptions[i].getChannel()) {
					Intent intent = new Intent(getContext(), MiActivity.class);
					intent.putExtra("classKey", "payforcard");
					intent.putExtra("action_request", getDataAction());
					startActivityForResult(getContext(), intent, 1);
					break;
				} else if (id == payOptions[i].hashCode()
						&& PayChannel.alipay == payOptions[i].getChannel()) {
					Intent intent = new Intent(getContext(), MiActivity.class);
					intent.putExtra("classKey", "payforali");
					intent.putExtra("fromPage", "aliwap");
					intent.putExtra("action_request", getDataAction());
					startActivityForResult(getContext(), intent, 1);
					break;
				}
				else if(id == payOptions[i].hashCode()&& PayChannel.alipayapk==payOptions[i].getChannel()&&i==0){
					Intent intent = new Intent(getContext(), MiActivity.class);
					intent.putExtra("classKey", "payforali");
					intent.putExtra("fromPage", "aliapk");
					intent.putExtra("action_request", getDataAction());
					startActivityForResult(getContext(), intent, 1);
					break;
				}
				else if(id==payOptions[i].hashCode()&& PayChannel.alipayapk==payOptions[i].getChannel()&&i==2){
					handler.sendEmptyMessage(50000);
					break;
				}
				else if(id == payOptions[i].hashCode()&& PayChannel.xiaomiweb == payOptions[i].getChannel()){
				    // Unlike the other channels, this intent carries no action_request extra.
				    Intent intent = new Intent(getContext(),MiActivity.class);	
				    intent.putExtra("classKey", "payforcomputer");
				    startActivityForResult(getContext(), intent, 1);
					break;
				}
			}
		}
	}

	@Override
	protected void onViewRelease() {
		// The task is woken only when its state is 1; notifyAll must be called while holding the
		// lock's monitor, hence the synchronized block.
		if (queryTask != null) {
			if (queryTask.lock != null) {
				if (queryTask.state == 1) {
					try {
						synchronized (queryTask.lock) {
							queryTask.lock.notifyAll();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		}
		// Posted whether or not a task exists.
		handler.sendEmptyMessage(20000);
	}

	@Override
	protected View createContentView() {
		RelativeLayout.LayoutParams params = null;

		RelativeLayout layout = new RelativeLayout(getContext());
		
		LogTitleButton button = new LogTitleButton(getContext());
		// A fixed id lets the list's ABOVE rule below refer to this button.
		button.setId(1);
		button.setTextColor(0xffcccccc);
		button.setTextSize(16);
		button.setTextRes(1338272412);
		params = new RelativeLayout.LayoutParams(-2, -2);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.bottomMargin = scaleSize(20);
		layout.addView(button,params);
		
		payListLayout = new LinearLayout(getContext());
		payListLayout.setOrientation(LinearLayout.VERTICAL);
		// The list fills whatever height remains above the button.
		params = new RelativeLayout.LayoutParams(-1, -1);
		params.addRule(RelativeLayout.ABOVE, button.getId());
		layout.addView(payListLayout,params);
		

		return layout;
	}

	@Override
	protected void setupTitleBar() {
		// Passing this view as the listener is what routes the back button's clicks to onClick.
		closeButton = new ButtonLayout(getContext(), this);
		closeButton.setTitle(1338272441, 0xFF000000);
		closeButton.setBackButton(-966555247, -1575181264);
		closeButton.setBackVisible(true);
		
		titleBar.setBackgroundColor(0xffededed);
		
		titleBar.addView(closeButton, new RelativeLayout.LayoutParams(-1,-1));
	}

	@Override
	protected void onViewCreated() {
		// The query begins once the view exists, so there is a layout for results to land in.
		startQueryTask();
	}

	@Override
	protected void onViewPause() {
	}

	@Override
	public void onViewResume() {

	}

	

}
