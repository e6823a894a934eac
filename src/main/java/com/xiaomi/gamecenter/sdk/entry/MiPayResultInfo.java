/*
 * Payment result holder with one private flag and no accessors.
 */
package com.xiaomi.gamecenter.sdk.entry;

/**
 * 支付结果
 */
public class MiPayResultInfo {
    private boolean unuse = false;
}
