package com.xiaomi.gamecenter.sdk.component;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.SdkResources;
import com.xiaomi.gamecenter.sdk.ui.DrawableHelper;

/**
 * Stand-in for the vendor SDK's page title bar (also called TitleBar by its callers): a back
 * button at the left, whose clicks go to the page, and a centred title. Texts and pictures come
 * from the resource table by key; the back button, which has no text, shows a plain word, and the
 * title is black (as the pages that give it a colour make it) until a page gives it one.
 */
public class ButtonLayout extends RelativeLayout {
    private final Button back;
    private final TextView title;

    public ButtonLayout(Context context, View.OnClickListener listener) {
        super(context);
        back = new Button(context);
        back.setId(View.generateViewId());
        back.setText("返回");
        back.setOnClickListener(listener);
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(CENTER_VERTICAL);
        addView(back, backParams);
        title = new TextView(context);
        title.setTextColor(0xff000000);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(title, titleParams);
    }

    public void setTitle(int textKey, int color) {
        title.setText(SdkResources.getInstance().getString(textKey));
        title.setTextColor(color);
    }

    /** The title's text alone. */
    public void setButtonText(int textKey) {
        title.setText(SdkResources.getInstance().getString(textKey));
    }

    public void setTitleColor(int color) {
        title.setTextColor(color);
    }

    /** The back button's pictures, normal and pressed. */
    public void setBackButton(int normalKey, int pressedKey) {
        back.setBackgroundDrawable(DrawableHelper.createBackground(normalKey, pressedKey));
    }

    public void setBackVisible(boolean visible) {
        back.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBackgroundId(int key) {
        setBackgroundDrawable(SdkResources.getInstance().getDrawable(key));
    }

    public int getBackButtonId() {
        return back.getId();
    }
}
