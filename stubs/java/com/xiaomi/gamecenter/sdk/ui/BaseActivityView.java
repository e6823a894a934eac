package com.xiaomi.gamecenter.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Stand-in for the vendor SDK's page base class. A page builds the view MiActivity shows: the
 * background fills the screen (plain white, as MiActivity is translucent, unless the page dims it),
 * the title area (a bar of fixed height) sits at its top, and the page's content is laid out below
 * it. The page's arguments and outcome travel in the DataAction of its intent.
 */
public abstract class BaseActivityView {
    private final Context context;
    private final Intent intent;
    private final RelativeLayout rootView;
    private final ActionTransfor.DataAction dataAction;
    protected RelativeLayout backgroundLayout;
    protected RelativeLayout titleBar;
    protected int screenHeight;

    public BaseActivityView(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        this.dataAction = intent.getParcelableExtra("action_request");
        this.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        rootView = new RelativeLayout(context);
        backgroundLayout = new RelativeLayout(context);
        backgroundLayout.setBackgroundColor(0xffffffff);
        rootView.addView(backgroundLayout, new RelativeLayout.LayoutParams(-1, -1));
        titleBar = new RelativeLayout(context);
        titleBar.setId(View.generateViewId());
        // the title bar keeps its own height, as pages fill it with their title row
        backgroundLayout.addView(titleBar, new RelativeLayout.LayoutParams(-1, scaleSize(48)));
        setupTitleBar();
        View content = createContentView();
        RelativeLayout.LayoutParams params = getContentLayoutParams();
        params.addRule(RelativeLayout.BELOW, titleBar.getId());
        backgroundLayout.addView(content, params);
    }

    protected abstract void setupTitleBar();

    protected abstract View createContentView();

    protected RelativeLayout.LayoutParams getContentLayoutParams() {
        return new RelativeLayout.LayoutParams(-1, -1);
    }

    /** Runs once the page is built. */
    protected void onViewCreated() {
    }

    protected void onViewPause() {
    }

    protected void onViewRelease() {
    }

    public void onViewResume() {
    }

    protected abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    public final Context getContext() {
        return context;
    }

    final View getRootView() {
        return rootView;
    }

    public final Intent getIntent() {
        return intent;
    }

    public final ActionTransfor.DataAction getDataAction() {
        return dataAction;
    }

    /** Hands the outcome to the caller that opened this page. */
    public final void setActionResult(ActionResult result, int code) {
        if (dataAction != null) {
            dataAction.action = result;
            dataAction.errorCode = code;
            ActionTransfor.deliver(dataAction);
        }
    }

    public static void startActivityForResult(Context context, Intent intent, int requestCode) {
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void setPageResult(Context context, int resultCode, Intent data) {
        ((Activity) context).setResult(resultCode, data);
    }

    public static int scaleSize(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int scaleTextSize(int sp) {
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
