package com.xiaomi.gamecenter.sdk.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.xiaomi.gamecenter.sdk.SdkResources;

/**
 * Stand-in for the vendor SDK's background maker: the resource table's drawable under the pressed
 * key while pressed, the one under the normal key otherwise.
 */
public final class DrawableHelper {

    public static Drawable createBackground(int normalKey, int pressedKey) {
        StateListDrawable background = new StateListDrawable();
        Drawable pressed = SdkResources.getInstance().getDrawable(pressedKey);
        Drawable normal = SdkResources.getInstance().getDrawable(normalKey);
        if (pressed != null) {
            background.addState(new int[] {android.R.attr.state_pressed}, pressed);
        }
        if (normal != null) {
            background.addState(new int[0], normal);
        }
        return background;
    }
}
