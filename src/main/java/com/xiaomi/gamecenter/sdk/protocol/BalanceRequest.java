/*
 * Builds the signed request that asks the server for the account balance, sending the app id, a
 * flag of 0 and the switch key set to the close value.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.SdkResources;

final class BalanceRequest extends SignedJsonRequest {

    public BalanceRequest(Context context, CryptoProvider signer, HttpMethod method) {
        super(context, signer, method);
        this.addParam(ProtocolKeys.appIdKey, String.valueOf(gameInfo.getAppId()));
        this.addParam(ProtocolKeys.flagKey, "0");
        this.addParam(ProtocolKeys.switchKey, ProtocolKeys.closeValue);
    }

    @Override
    protected final String getPath() {
        // The path is read from SdkResources by a fixed resource id.
        return SdkResources.getInstance().getString(1850497164);
    }
}
