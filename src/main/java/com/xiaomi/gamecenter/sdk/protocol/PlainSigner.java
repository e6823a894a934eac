/*
 * Implements the signer with no signing: sign returns a fixed empty string and encrypt returns the
 * input unchanged. getBaseUrl reads a string from SdkResources and caches it in a static field.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.SdkResources;

public class PlainSigner implements CryptoProvider {
    private static String cachedKey = null;

    @Override
    public final String getBaseUrl() {
        if(TextUtils.isEmpty(cachedKey)) {
            cachedKey = SdkResources.getInstance().getString(-1778983753);
        }

        return cachedKey;
    }

    @Override
    public final String sign(byte[] data, String key) {
        return "";
    }

    @Override
    public final byte[] encrypt(byte[] data) {
        return data;
    }
}
