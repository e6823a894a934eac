/*
 * Signs request bytes with HMAC-SHA1 through HmacUtil and returns data from encrypt unchanged.
 * getBaseUrl reads a string from SdkResources and caches it in a static field shared by all
 * instances.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.SdkResources;

public class HmacSigner implements CryptoProvider {
    private static String cachedKey = null;

    @Override
    public final String getBaseUrl() {
        // The lookup repeats while the cached value is null or empty.
        if (TextUtils.isEmpty(cachedKey)) {
            cachedKey = SdkResources.getInstance().getString(975721298);
        }

        return cachedKey;
    }

    @Override
    public final String sign(byte[] bytes, String key) {
        String signature = null;

        try {
            // A null key is replaced before hashing, and any failure in hashing is printed and
            // gives a null signature.
            if (key == null) {
                key = "";
            }

            signature = HmacUtil.hmacSha1(bytes, key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return signature;
    }

    @Override
    public final byte[] encrypt(byte[] data) {
        return data;
    }
}
