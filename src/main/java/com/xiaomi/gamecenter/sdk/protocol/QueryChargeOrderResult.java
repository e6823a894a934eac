/*
 * Holds a charge query's trade status and result code, which QueryChargeOrderResponse sets from
 * inside the package.
 */
package com.xiaomi.gamecenter.sdk.protocol;

public final class QueryChargeOrderResult {
    TradeStatus status;
    int resultCode;

    public final TradeStatus getStatus() {
        return this.status;
    }

    public final int getResultCode() {
        return this.resultCode;
    }
}
