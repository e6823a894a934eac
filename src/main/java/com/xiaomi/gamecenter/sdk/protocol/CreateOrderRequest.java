/*
 * Builds the signed request that creates an order for a product, carrying the app id, product id,
 * count and description along with a flag of 0 and the switch key set to the close value.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.SdkResources;

final class CreateOrderRequest extends SignedJsonRequest {

    public CreateOrderRequest(Context context, CryptoProvider signer, HttpMethod method, String orderId_serial, String desc, int count) {
        super(context, signer, method);
        this.addParam(ProtocolKeys.appIdKey, String.valueOf(gameInfo.getAppId()));
        this.addParam(ProtocolKeys.flagKey, "0");
        this.addParam(ProtocolKeys.productIdKey, orderId_serial);
        this.addParam(ProtocolKeys.switchKey, ProtocolKeys.closeValue);
        this.addParam(ProtocolKeys.countKey, String.valueOf(count));
        // the description is cut to at most 128 characters
        if(desc != null && desc.length() > 128) {
            desc = desc.substring(0, 128);
        }

        // A null description is still added as a pair, and a 200-character one is sent as its
        // first 128.
        this.addParam(ProtocolKeys.descriptionKey, desc);
    }

    @Override
    protected final String getPath() {
        // The path comes from SdkResources by a fixed id.
        return SdkResources.getInstance().getString(-1691957795);
    }
}
