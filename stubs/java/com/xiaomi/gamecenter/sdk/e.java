package com.xiaomi.gamecenter.sdk;

/**
 * Stand-in for the vendor SDK's login listener type: the login result code, 0 on success.
 */
public interface e {
    void I(int code);
}
