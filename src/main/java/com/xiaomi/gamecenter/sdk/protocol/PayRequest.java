/*
 * Builds a signed JSON request that pays an existing order. A non-empty extra value is sent as a
 * parameter and also makes getPath choose a different resource path.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.SdkResources;

final class PayRequest extends SignedJsonRequest {
    /**
     * Kept so that getPath, which buildBody calls while signing, can choose the path.
     */
    private String extra;

    public PayRequest(Context context, CryptoProvider cryptoProvider, HttpMethod method, String orderId, String extra) {
        super(context, cryptoProvider, method);
        addParam(ProtocolKeys.appId, String.valueOf(this.gameInfo.getAppId()));
        addParam(ProtocolKeys.version, "0");
        addParam(ProtocolKeys.orderId, orderId);
        addParam(ProtocolKeys.mode, ProtocolKeys.close);
        // A null or empty extra adds no parameter.
        if (!TextUtils.isEmpty(extra)) {
            addParam(ProtocolKeys.extra, extra);
        }
        this.extra = extra;
    }

    @Override // com.xiaomi.gamecenter.sdk.protocol.BaseRequest
    protected final String getPath() {
        return TextUtils.isEmpty(this.extra) ? SdkResources.getInstance().getString(1257467678) : SdkResources.getInstance().getString(2081238156);
    }
}
