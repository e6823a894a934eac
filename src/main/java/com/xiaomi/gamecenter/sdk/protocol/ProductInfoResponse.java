/*
 * Parses an order reply into an OrderInfo. orderId, amount, productName, price, paid, resultCode,
 * payUrl and description are all required, because each getter throws on a missing key.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import android.text.TextUtils;

import org.json.JSONObject;

final class ProductInfoResponse extends BaseResult {
    private OrderInfo orderInfo;

    public ProductInfoResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    public final OrderInfo getOrderInfo() {
        return this.orderInfo;
    }

    @Override // com.xiaomi.gamecenter.sdk.protocol.BaseResult
    protected final void parseBody(JSONObject body) {
        try {
            this.orderInfo = new OrderInfo();
            this.orderInfo.orderId = body.getString(ProtocolKeys.orderId);
            this.orderInfo.amount = body.getInt(ProtocolKeys.amount);
            this.orderInfo.productName = body.getString(ProtocolKeys.productName);
            this.orderInfo.price = body.getDouble(ProtocolKeys.price);
            // paid is true only for the integer 1; 0, 2 or any other value means unpaid.
            this.orderInfo.paid = body.getInt(ProtocolKeys.paid) == 1;
            this.orderInfo.resultCode = body.getInt(ProtocolKeys.resultCode);
            this.orderInfo.payUrl = body.getString(ProtocolKeys.payUrl);
            String description = body.getString(ProtocolKeys.description);
            // An empty description leaves OrderInfo's own default in place.
            if (!TextUtils.isEmpty(description)) {
                this.orderInfo.description = description;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.orderInfo = null;
        }
    }
}
