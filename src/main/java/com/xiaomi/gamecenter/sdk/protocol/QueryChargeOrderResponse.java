/*
 * Reads a charge order's trade status and result code.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import org.json.JSONObject;

final class QueryChargeOrderResponse extends BaseResult {
    private QueryChargeOrderResult queryResult;

    public QueryChargeOrderResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    public final QueryChargeOrderResult getQueryResult() {
        return this.queryResult;
    }

    @Override // com.xiaomi.gamecenter.sdk.protocol.BaseResult
    protected final void parseBody(JSONObject body) {
        try {
            // Created before the reads, and any failure is ignored, so after parseBody runs
            // queryResult is never null, though it may be partly filled.
            this.queryResult = new QueryChargeOrderResult();
            // The status string must exactly match a TradeStatus constant, or valueOf throws.
            this.queryResult.status = TradeStatus.valueOf(body.getString(ProtocolKeys.status));
            this.queryResult.resultCode = body.getInt(ProtocolKeys.value);
        } catch (Exception e) {
        }
    }
}
