/*
 * Builds a form-style request body by joining the signed request's parameters as name=value pairs
 * separated by '&', using each pair's stored value as is.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import android.content.Context;

import java.util.Iterator;

abstract class FormRequest extends AbstractSignedRequest {
    public FormRequest(Context context, CryptoProvider cryptoProvider, HttpMethod httpMethod) {
        super(context, cryptoProvider, httpMethod, false);
    }

    @Override
    protected final String buildBody() {
        StringBuffer stringBuffer = new StringBuffer();
        Iterator it = this.params.iterator();
        while (it.hasNext()) {
            NameValuePair nameValuePair = (NameValuePair) it.next();
            stringBuffer.append(nameValuePair.getName());
            stringBuffer.append('=');
            stringBuffer.append(nameValuePair.getStoredValue());
            stringBuffer.append('&');
        }
        // Drops the trailing '&': with pairs a=1 and b=2 the buffer holds "a=1&b=2&" and the
        // result is "a=1&b=2", while no parameters give an empty string.
        return (stringBuffer.length() > 1 ? stringBuffer.deleteCharAt(stringBuffer.length() - 1) : stringBuffer).toString();
    }

    @Override
    protected String getBaseUrl() {
        return null;
    }
}
