/*
 * Builds a form request that sends a ticket with the cached user name, with sender fixed at "100";
 * getSignKey returns null.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.SdkResources;

final class TokenBoundRequest extends FormRequest {
    public TokenBoundRequest(Context context, CryptoProvider cryptoProvider, HttpMethod method, String ticket) {
        super(context, cryptoProvider, method);
        LocalCredentialCache localToken = LocalCredentialCache.getCached();
        // Requires a cached credential, because a null cache throws NullPointerException here. The
        // name is added without URL-encoding.
        addParam(ProtocolKeys.userName, localToken.name);
        addParam(ProtocolKeys.ticket, ticket);
        addParam("sender", "100");
    }

    @Override // com.xiaomi.gamecenter.sdk.protocol.BaseRequest
    protected final String getPath() {
        return SdkResources.getInstance().getString(-275399947);
    }

    @Override // com.xiaomi.gamecenter.sdk.protocol.BaseRequest
    protected final String getSignKey() {
        return null;
    }
}
