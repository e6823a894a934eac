/*
 * Shows a fixed notice page under a title bar with a back button, with three centered lines of
 * text. When a credential is cached, the last line shows a formatted string built from the cached
 * user's name. The page has no actions of its own: the title-bar back button and the hardware back
 * key both close the host activity.
 */
package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.xiaomi.gamecenter.sdk.SdkResources;
import com.xiaomi.gamecenter.sdk.component.ButtonLayout;
import com.xiaomi.gamecenter.sdk.protocol.LocalCredentialCache;
import com.xiaomi.gamecenter.sdk.ui.BaseActivityView;
import com.xiaomi.gamecenter.sdk.ui.LogTitleButton;

public class ViewPayForComputer extends BaseActivityView implements View.OnClickListener {
    private ButtonLayout contentView;

    public ViewPayForComputer(Context context, Intent action) {
        super(context, action);
    }

    /**
     * A resId of 0 leaves the text unset, and a textSize of 0 or less keeps the default size.
     */
    private LogTitleButton createTextView(int color, int textSize, int resId) {
        LogTitleButton textView = new LogTitleButton(getContext());
        textView.setTextColor(color);
        if (resId != 0) {
            textView.setText(SdkResources.getInstance().getString(resId));
        }
        if (textSize > 0) {
            textView.setTextSize(textSize);
        }
        return textView;
    }

    @Override
    protected final void setupTitleBar() {
        this.contentView = new ButtonLayout(getContext(), this);
        this.contentView.setTitle(-624092349, -16777216);
        this.contentView.setBackButton(-966555247, -1575181264);
        this.contentView.setBackVisible(true);
        this.titleBar.setBackgroundColor(-1184275);
        this.titleBar.addView(this.contentView, new RelativeLayout.LayoutParams(-1, -1));
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent result) {
    }

    @Override
    protected final void onViewRelease() {
    }

    @Override
    protected final void onViewPause() {
    }

    @Override
    protected final View createContentView() {
        RelativeLayout layout = new RelativeLayout(getContext());
        // This local titleBar is the centered content column, not the base class's titleBar field.
        LinearLayout titleBar = new LinearLayout(getContext());
        titleBar.setBackgroundDrawable(SdkResources.getInstance().getDrawable(1256260558));
        titleBar.setOrientation(1);
        titleBar.setGravity(1);
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 14 is RelativeLayout.CENTER_HORIZONTAL; the column sits 90 scaled units from the
        // top.
        containerLayoutParams.addRule(14);
        containerLayoutParams.topMargin = scaleSize(90);
        layout.addView(titleBar, containerLayoutParams);

        LogTitleButton titleTextView = createTextView(-8421505, 18, -1922441428);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        titleLayoutParams.topMargin = scaleSize(60);
        titleBar.addView(titleTextView, titleLayoutParams);

        LogTitleButton summaryTextView = createTextView(-36352, 20, 533818799);
        LinearLayout.LayoutParams summaryLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        summaryLayoutParams.topMargin = scaleSize(8);
        titleBar.addView(summaryTextView, summaryLayoutParams);

        LogTitleButton displayTextView = createTextView(-8421505, 18, -1);
        LinearLayout.LayoutParams displayLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        displayLayoutParams.topMargin = scaleSize(40);
        titleBar.addView(displayTextView, displayLayoutParams);

        // With a cached credential, the third line is replaced by the formatted string that
        // includes the user's name; without one it keeps what createTextView set.
        LocalCredentialCache defaultCredential = LocalCredentialCache.getCached();
        if (defaultCredential != null) {
            displayTextView.setText(String.format(SdkResources.getInstance().getString(533848428),
                    new Object[] { defaultCredential.getName() }));
        }
        return layout;
    }

    @Override
    public final void onViewResume() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == this.contentView.getBackButtonId()) {
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK. It closes the activity and is consumed; other keys go to the
        // default handling.
        if (keyCode == 4) {
            ((Activity) getContext()).finish();
            return true;
        }
        return false;
    }
}
