/*
 * Parses an order query reply into a ChargeOption, filling its option fields only when the reply's
 * result code is 0.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import org.json.JSONObject;

final class OrderQueryResponse extends BaseResult {
    private ChargeOption orderInfo;

    public OrderQueryResponse(JSONObject jSONObject) {
        super(jSONObject);
    }

    public final ChargeOption getOrderInfo() {
        return this.orderInfo;
    }

    /**
     * Any missing or mistyped field throws and leaves orderInfo null, so a null from getOrderInfo
     * means the body could not be parsed.
     */
    @Override
    protected final void parseBody(JSONObject jSONObject) {
        int i = 0;
        try {
            this.orderInfo = new ChargeOption();
            i = jSONObject.getInt(ProtocolKeys.RESULT);
            if (i == 0) {
                this.orderInfo.name = jSONObject.getString(ProtocolKeys.OPTION_NAME);
                this.orderInfo.channel = jSONObject.getString(ProtocolKeys.CHANNEL);
                this.orderInfo.description = jSONObject.getString(ProtocolKeys.DESCRIPTION);
                this.orderInfo.type = jSONObject.getInt(ProtocolKeys.TYPE);
                this.orderInfo.discount = jSONObject.getDouble(ProtocolKeys.DISCOUNT);
                this.orderInfo.code = jSONObject.getString(ProtocolKeys.CODE);
                this.orderInfo.rate = jSONObject.getDouble(ProtocolKeys.RATE);
                // Only the integer 1 counts as enabled; 0 or any other value gives false.
                this.orderInfo.enabled = jSONObject.getInt(ProtocolKeys.ENABLED) == 1 ? true : false;
            }
            // Runs for every result code, so a nonzero code yields an option whose amount holds
            // that code and whose other fields stay unset.
            this.orderInfo.amount = i;
        } catch (Exception e) {
            e.printStackTrace();
            this.orderInfo = null;
        }
    }
}
