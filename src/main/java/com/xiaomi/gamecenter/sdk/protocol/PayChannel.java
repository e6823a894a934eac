/*
 * Names the payment channels a payment or channel config can carry.
 */
package com.xiaomi.gamecenter.sdk.protocol;

public enum PayChannel {
    alipay,
    cardpay,
    alipayapk,
    xiaomiweb
}
