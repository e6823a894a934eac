/*
 * Holds one charge choice. Its fields are package-private, so code in this package sets them
 * directly and outside callers can only read them through the getters; code, channel and type have
 * no getter.
 */
package com.xiaomi.gamecenter.sdk.protocol;

public final class ChargeOption {
    String name;
    String code;
    int amount;
    double rate;
    double discount;
    String description;
    String channel;
    int type;
    boolean enabled;

    public final String getName() {
        return this.name;
    }

    public final int getAmount() {
        return this.amount;
    }

    public final double getRate() {
        return this.rate;
    }

    public final double getDiscount() {
        return this.discount;
    }

    public final String getDescription() {
        return this.description;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}
