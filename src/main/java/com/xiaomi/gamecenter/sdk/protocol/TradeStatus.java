/*
 * Names four trade states: waiting for buyer payment, success, closed and failed.
 */
package com.xiaomi.gamecenter.sdk.protocol;

public enum TradeStatus {
    WAIT_BUYER_PAY,
    TRADE_SUCCESS,
    TRADE_CLOSED,
    TRADE_FAIL
}
