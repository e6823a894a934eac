/*
 * Holds a named payment link, filled in by PayUrlResult.
 */
package com.xiaomi.gamecenter.sdk.protocol;

public class PayUrl {
    String name;
    String url;

    public final String getName() {
        return this.name;
    }

    public final String getUrl() {
        return this.url;
    }
}
