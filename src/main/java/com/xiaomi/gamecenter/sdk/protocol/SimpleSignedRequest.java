/*
 * A signed JSON request that carries only the uid, secret and timestamp added by its parents. It
 * is signed with the credential key alone instead of the app key plus the credential key.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.SdkResources;

final class SimpleSignedRequest extends SignedJsonRequest {
    public SimpleSignedRequest(Context context, CryptoProvider cryptoProvider, HttpMethod method) {
        super(context, cryptoProvider, method);
    }

    @Override // com.xiaomi.gamecenter.sdk.protocol.BaseRequest
    protected final String getPath() {
        return SdkResources.getInstance().getString(-41808145);
    }

    @Override // com.xiaomi.gamecenter.sdk.protocol.SignedJsonRequest
    protected final String getSignKey() {
        return this.credentials.key;
    }
}
