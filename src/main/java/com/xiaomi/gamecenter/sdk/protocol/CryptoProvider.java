/*
 * Provides the base URL, the signing and the body encryption that requests use.
 */
package com.xiaomi.gamecenter.sdk.protocol;

interface CryptoProvider {
    String getBaseUrl();

    String sign(byte[] data, String key);

    byte[] encrypt(byte[] data);
}
