/*
 * Carries what a payment request needs: the channel, an integer amount, a display text for the
 * price and an extra info string. create builds both texts through PayUtils from the price, reward
 * and extra string, and turns the price into the amount.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.Reward;

import unnamed.PayUtils;

public final class PayParams {
    private PayChannel channel;
    private String priceText;
    private String extraInfo;
    private int amount;

    public PayParams(PayChannel channel, int amount, String priceText, String extraInfo) {
        this.channel = channel;
        this.amount = amount;
        this.extraInfo = extraInfo;
        this.priceText = priceText;
    }

    /**
     * The int cast truncates toward zero, so a price of 12.5 gives 1250 and 1.239 gives 123.
     */
    public static PayParams create(Context ctx, PayChannel channel, Reward reward, String extra, double price) {
        // The price is passed as its decimal text, so 1.5 becomes 1.5 as a string.
        String priceText = PayUtils.buildUserMessage(ctx, price + "");
        String extraInfo = PayUtils.buildOrderParams(ctx, reward, extra);
        // the amount is stored in hundredths of the price
        return new PayParams(channel, (int) (price * 100), priceText, extraInfo);
    }

    public final PayChannel getChannel() {
        return this.channel;
    }

    public final String getPriceText() {
        return this.priceText;
    }

    public final String getExtraInfo() {
        return this.extraInfo;
    }

    public final int getAmount() {
        return this.amount;
    }
}
