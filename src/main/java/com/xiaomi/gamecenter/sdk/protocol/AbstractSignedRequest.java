/*
 * Adds a nonce and a millisecond timestamp to each request when it is built, then wraps the
 * parent's body as a Base64 "p" value followed by a signature. The signature covers the request
 * path joined with the inherited result field, not the encoded body. appInfo is read once and
 * shared through a static field, while gameInfo is fetched from b.I() for each instance.
 * Subclasses supply getPath and getSignKey for signing.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.b;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.UUID;

import unnamed.Base64Utils;
import unnamed.Md5Utils;

abstract class AbstractSignedRequest extends BaseRequest {
    /**
     * Static and lazily filled, so the first request to be constructed reads it for all later
     * ones; if readAppInfo returns null, the next constructor tries again.
     */
    protected static AppInfo appInfo;
    protected MiAppInfo gameInfo;

    public AbstractSignedRequest(Context context, CryptoProvider cryptoProvider, HttpMethod method, boolean skipNonce) {
        super(cryptoProvider, method);
        if (appInfo == null) {
            appInfo = AppInfoReader.readAppInfo(context);
        }
        this.gameInfo = b.I().getAppInfo();
        // SignedJsonRequest passes true here, so its requests carry a timestamp but no nonce.
        if (!skipNonce) {
            // The nonce is the MD5 hex of a random UUID string's bytes, using the default charset.
            addParam(ProtocolKeys.nonce, Md5Utils.toMd5Hex(UUID.randomUUID().toString().getBytes()));
        }
        addParam(ProtocolKeys.timestamp, String.valueOf(Calendar.getInstance().getTimeInMillis()));
    }

    @Override // com.xiaomi.gamecenter.sdk.protocol.BaseRequest
    protected String buildBody() {
        String query;
        String body = super.buildBody();
        // An empty parent body gives an empty string, with no "p" and no signature.
        if (TextUtils.isEmpty(body)) {
            query = "";
        } else {
            StringBuffer input = new StringBuffer();
            input.append("p=");
            try {
                input.append(Base64Utils.encodeBase64(body.getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String signature = null;
            try {
                String insertData = getPath() + this.result;
                signature = this.signer.sign(insertData.getBytes("UTF-8"), getSignKey());
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
            // If signing threw an encoding error, signature is still null and the literal text
            // "null" is appended.
            query = input.append("&signature=" + signature).toString();
        }
        return query;
    }
}
