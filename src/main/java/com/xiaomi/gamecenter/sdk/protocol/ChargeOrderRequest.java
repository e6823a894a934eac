/*
 * Builds a signed, encrypted JSON request that creates a charge order for a product code, pay
 * channel and amount, tagged with the game's app id.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.SdkResources;

final class ChargeOrderRequest extends SignedJsonRequest {
    public ChargeOrderRequest(Context context, CryptoProvider cryptoProvider, HttpMethod method, String productCode, String channel, int payAmount) {
        super(context, cryptoProvider, method);
        addParam(ProtocolKeys.appId, String.valueOf(this.gameInfo.getAppId()));
        // version is fixed at "0" and mode at ProtocolKeys.close, the same pair that PayRequest
        // sends.
        addParam(ProtocolKeys.version, "0");
        addParam(ProtocolKeys.productCode, productCode);
        addParam(ProtocolKeys.payAmount, String.valueOf(payAmount));
        addParam(ProtocolKeys.payChannel, channel);
        addParam(ProtocolKeys.mode, ProtocolKeys.close);
    }

    @Override // com.xiaomi.gamecenter.sdk.protocol.BaseRequest
    protected final String getPath() {
        // The path is a resource string, and SignedJsonRequest.buildBody also puts it into the
        // signed text.
        return SdkResources.getInstance().getString(-1145573479);
    }
}
