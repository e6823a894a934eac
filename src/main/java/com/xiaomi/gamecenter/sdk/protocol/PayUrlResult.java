/*
 * Reads a payment link's name and url from a server reply.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import org.json.JSONObject;

final class PayUrlResult extends BaseResult {
    private PayUrl urlInfo;

    public PayUrlResult(JSONObject result) {
        super(result);
    }

    public final PayUrl getUrlInfo() {
        return this.urlInfo;
    }

    @Override
    protected final void parseBody(JSONObject result) {
        try {
            // The PayUrl is created before the reads, so a missing key leaves a non-null object
            // whose later fields are null.
            this.urlInfo = new PayUrl();
            this.urlInfo.name = result.getString(ProtocolKeys.nameKey);
            this.urlInfo.url = result.getString("url");
        } catch (Exception e) {
        }

    }
}
