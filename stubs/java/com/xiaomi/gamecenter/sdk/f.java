package com.xiaomi.gamecenter.sdk;

/**
 * Stand-in for the vendor SDK's listener type of online purchases. The host's listener implements
 * no callback, so none is declared.
 */
public interface f {
}
