package com.xiaomi.gamecenter.sdk;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the vendor SDK's resource table (also called StringTable, ResourceManager and g by
 * its callers). The vendor's table is not here and none of its entries is known: a string entry
 * comes from the setting "sdk.res.&lt;key&gt;" if one is given, the four server addresses the SDK
 * looks up come from the setting "sdk.server" (the loopback stand-in of the vendor's server),
 * and any other key answers a token made of the key itself. No picture is here: each drawable is
 * a plain placeholder, a solid grey (the one the sign-in form sets under its picture) filling its view.
 */
public final class SdkResources {
    private static final SdkResources instance = new SdkResources();
    // the entries the SDK uses as server addresses: two request bases, the report and the help page
    private static final int[] SERVER_KEYS = {975721298, -1778983753, -1150751232, -1065434729};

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
        return new ColorDrawable(0xff898989);
    }
}
