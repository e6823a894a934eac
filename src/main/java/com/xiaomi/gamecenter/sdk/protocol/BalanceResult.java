/*
 * Reads the balance from a server reply after BaseResult.parse has taken out the error fields.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import org.json.JSONObject;

final class BalanceResult extends BaseResult {
    private double balance;

    public BalanceResult(JSONObject result) {
        super(result);
    }

    public final double getBalance() {
        return this.balance;
    }

    @Override
    protected final void parseBody(JSONObject result) {
        try {
            // If the key is missing or not a number, the exception is swallowed and balance stays
            // 0.0.
            this.balance = result.getDouble(ProtocolKeys.balanceKey);
        } catch (Exception e) {
        }
    }
}
