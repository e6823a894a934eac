package unnamed;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.Reward;

/**
 * Texts sent with a payment order.
 */
public final class PayUtils {

    /** The game's name and the price, shown to the payer. */
    public static String buildUserMessage(Context context, String price) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()) + " " + price;
    }

    /** The game's package and the caller's extra text, returned with the order. */
    public static String buildOrderParams(Context context, Reward reward, String extra) {
        return context.getPackageName() + "|" + (extra == null ? "" : extra);
    }
}
