/*
 * Builds a full-screen purchase-history page. A title strip holds a bold title button and an
 * underline along its bottom edge, and a ListView fed by a PayLogAdapter fills the space below it.
 * Clicking the title button opens a PopupMenu anchored under it, and clicks inside that menu go to
 * a PayLogPopupListener created with this view. Back finishes the activity without setting an
 * action result.
 */
package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.xiaomi.gamecenter.sdk.SdkResources;
import com.xiaomi.gamecenter.sdk.component.PopupMenu;
import com.xiaomi.gamecenter.sdk.ui.BaseActivityView;
import com.xiaomi.gamecenter.sdk.ui.LogTitleButton;

import java.util.ArrayList;

public class ViewPayLog extends BaseActivityView implements View.OnClickListener {

	private ListView listView;
	private PayLogAdapter adapter;
	private LogTitleButton titleButton;
	/**
	 * Replaced by a new PopupMenu on every title click, so it always refers to the most recently
	 * shown menu.
	 */
	PopupMenu popupWindow;

	public ViewPayLog(Context paramContext, Intent paramIntent) {
		super(paramContext, paramIntent);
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
	protected final void onViewPause() {
		// do nothing
	}

	@Override
	protected final void onViewRelease() {
		// do nothing
	}

	@Override
	protected final View createContentView() {
		RelativeLayout.LayoutParams oParams;

		RelativeLayout context = new RelativeLayout(getContext());

		// 标题
		RelativeLayout titlePanel = new RelativeLayout(getContext());
		// The id is the panel's own hashCode, which lets the BELOW rule for the list refer to the
		// panel by that same value.
		titlePanel.setId(titlePanel.hashCode());
		// The title strip is 65 design units tall, scaled for the screen.
		oParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scaleSize(65));
		context.addView(titlePanel, oParams);

		// 标题按钮
		titleButton = new LogTitleButton(getContext());
		// onClick compares the clicked id with titleButton.hashCode(); that match works only
		// because the id is set from the same hashCode here.
		titleButton.setId(titleButton.hashCode());
		titleButton.setOnClickListener(this);
		titleButton.setTypeface(Typeface.DEFAULT_BOLD);
		titleButton.setTextSize(scaleTextSize(22));
		titleButton.setText("全部消费记录");
		oParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		oParams.addRule(RelativeLayout.CENTER_VERTICAL);
		oParams.leftMargin = scaleSize(40);
		titlePanel.addView(titleButton, oParams);

		// 标题下划线
		ImageView line = new ImageView(getContext());
		line.setBackgroundDrawable(SdkResources.getInstance().getDrawable(-1250755437));
		RelativeLayout.LayoutParams wrapFill =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the underline to the bottom edge of the title strip.
		wrapFill.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		titlePanel.addView(line, wrapFill);

		// 列表
		LinearLayout listPanel = new LinearLayout(getContext());
		oParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Places the list panel directly under the title strip by that panel's hashCode id.
		oParams.addRule(RelativeLayout.BELOW, titlePanel.hashCode());
		context.addView(listPanel, oParams);

		listView = new ListView(getContext());
		// A cache color hint of 0 (transparent) keeps the custom gray background from being drawn
		// over with a solid color while the list scrolls.
		listView.setCacheColorHint(0);
		listView.setFocusable(true);
		listView.setSelector(android.R.color.transparent);
		// Opaque light gray (alpha ff, then ED for each channel).
		listView.setBackgroundColor(0xffEDEDED);
		// A null divider removes the separator lines between rows.
		listView.setDivider(null);
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		listPanel.addView(listView, listParams);
		ArrayList<PayLogItem> list = new ArrayList<PayLogItem>(10);
		for (int i = 0; i < 20; i++) {
			PayLogItem ord = new PayLogItem();
			ord.setIcon(SdkResources.getInstance().getDrawable(-670295091));
			ord.setName("三国");
			ord.setTime("2012-11.13  15:30");
			ord.setAmount("100");
			list.add(ord);
		}
		adapter = new PayLogAdapter(getContext(), list);
		listView.setAdapter(adapter);

		return context;
	}

	@Override
	public final void onViewResume() {
		// do nothing
	}

	/**
	 * Created once at construction and shared by every PopupMenu that onClick opens.
	 */
	private View.OnClickListener popupClickListener = new PayLogPopupListener(this);
	@Override
	public void onClick(View v) {
		if(v.getId() == titleButton.hashCode()) {
			popupWindow = new PopupMenu(getContext(), popupClickListener);
			// The menu is shown at the title button with no horizontal shift and 12 scaled units
			// of vertical offset.
			popupWindow.show(titleButton, 0, scaleSize(12));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((Activity) getContext()).finish();
			// The back key is consumed here, unlike the other pages, with no setActionResult call
			// before finishing.
			return true;
		} else {
			return false;
		}
	}

}
