/*
 * Builds a form request for a pay order from the cached user name and PayParams. The name, price
 * text and extra info are URL-encoded as UTF-8, while channel and amount are added as plain
 * strings. sender is fixed at "100", and getSignKey returns null.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.SdkResources;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class PayOrderRequest extends FormRequest {
    /**
     * localCredentialCache must not be null, because its name is read directly.
     */
    public PayOrderRequest(Context context, CryptoProvider cryptoProvider, HttpMethod method, LocalCredentialCache localCredentialCache, PayParams payParams) {
        super(context, cryptoProvider, method);
        String userName = localCredentialCache.name;
        try {
            // A null name skips encoding and goes to addParam as null.
            if (userName != null) {
                userName = URLEncoder.encode(userName, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        addParam(ProtocolKeys.userName, userName);
        addParam(ProtocolKeys.channel, payParams.getChannel().toString());
        addParam(ProtocolKeys.value, String.valueOf(payParams.getAmount()));
        addParam("sender", "100");
        try {
            // Price text and extra info are optional and are left out completely when null.
            if (payParams.getPriceText() != null) {
                addParam(ProtocolKeys.priceText, URLEncoder.encode(payParams.getPriceText(), "UTF-8"));
            }
            if (payParams.getExtraInfo() != null) {
                addParam(ProtocolKeys.extraInfo, URLEncoder.encode(payParams.getExtraInfo(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override // com.xiaomi.gamecenter.sdk.protocol.BaseRequest
    protected final String getPath() {
        return SdkResources.getInstance().getString(-2082176635);
    }

    @Override // com.xiaomi.gamecenter.sdk.protocol.BaseRequest
    protected final String getSignKey() {
        return null;
    }
}
