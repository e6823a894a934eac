/*
 * Holds an account status code and message; only the code is exposed.
 */
package com.xiaomi.gamecenter.sdk.protocol;

public final class AccountStatus {
    int code;
    String message;

    public final int getCode() {
        return this.code;
    }
}
