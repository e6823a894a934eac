package com.xiaomi.gamecenter.sdk;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Stand-in for the vendor SDK's resource table (also called StringTable, ResourceManager and g by
 * its callers). The vendor's table is not here and none of its entries is known: a string entry
 * comes from the setting "sdk.res.&lt;key&gt;" if one is given, the four server addresses the SDK
 * looks up come from the setting "sdk.server" (the loopback stand-in of the vendor's server),
 * and any other key answers a token made of the key itself. No picture is here: each drawable is
 * a plain placeholder, one solid colour filling its view, by what its callers show with the key:
 * a control light, pressed blue, the pay result's waiting, success and failure pictures blue,
 * green and orange (its texts' colours), the amount field light grey under its dark text, the tip
 * dark under its orange text, the pay-by-computer page's panel white under its grey text, a
 * recharge method's icon blue, the select-pay page's divider grey, and any other key a background
 * in grey (the one the sign-in form sets under its picture). A placeholder whose callers size their
 * view by the picture (the icon, the divider) has a size: the icon a square, the divider a line.
 */
public final class SdkResources {
    private static final SdkResources instance = new SdkResources();
    // the entries the SDK uses as server addresses: two request bases, the report and the help page
    private static final int[] SERVER_KEYS = {975721298, -1778983753, -1150751232, -1065434729};
    // the drawables by kind, each in the colour beside it: the pictures the pages give a control
    // (a back button, a recharge method's row) while normal, those they give it while pressed,
    // PayComLayout's waiting (with its tip's waiting picture), success and failure pictures, the
    // Alipay page's amount field, the tip under orange text (PayComLayout's, a registration page's),
    // the panel under the pay-by-computer page's texts, the recharge methods' icons (ChargeTypeManager's
    // ids) and the select-pay page's divider
    private static final int[][] DRAWABLE_KEYS = {
        {-966555247, 3015911, 1002169475, 1332752865, 576927905},
        {-1575181264, 67273050, 1002158802, 500673665, 576917232},
        {-1154275420, 1508012377}, {-591423655}, {-1422723749}, {-1866562052}, {-1985303568}, {1256260558},
        {-1011156210, -1390945514, -1011176892, 903310369}, {1188990633}};
    private static final int[] DRAWABLE_COLOURS = {0xffcfd8dc, 0xff90caf9, 0xff0081f1, 0xff339900, 0xffff8800, 0xfff2f2f2, 0xff333333,
        0xffffffff, 0xff0081f1, 0xffb0b0b0};
    // each kind's width and height in dp, -1 where the view gives the size: the icon a square, the divider a line
    private static final int[][] DRAWABLE_SIZES = {{-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1},
        {-1, -1}, {40, 40}, {-1, 1}};

    public static SdkResources getInstance() {
        return instance;
    }

    public String getString(int key) {
        String value = System.getProperty("sdk.res." + key);
        if (value != null) {
            return value;
        }
        for (int serverKey : SERVER_KEYS) {
            if (serverKey == key) {
                return System.getProperty("sdk.server", "http://127.0.0.1:8765") + "/r" + key;
            }
        }
        return "r" + key;
    }

    public Drawable getDrawable(int key) {
        for (int kind = 0; kind < DRAWABLE_KEYS.length; kind++) {
            for (int drawableKey : DRAWABLE_KEYS[kind]) {
                if (drawableKey == key) {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(DRAWABLE_COLOURS[kind]);
                    drawable.setSize(pixels(DRAWABLE_SIZES[kind][0]), pixels(DRAWABLE_SIZES[kind][1]));
                    return drawable;
                }
            }
        }
        return new ColorDrawable(0xff898989);
    }

    /** dp in pixels; -1 (no size) stays. */
    private static int pixels(int dp) {
        return dp < 0 ? -1 : Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
