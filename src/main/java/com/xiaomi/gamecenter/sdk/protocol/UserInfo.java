/*
 * Holds a user's name and nick name, filled in by UserInfoResult; nickName starts as an empty
 * string.
 */
package com.xiaomi.gamecenter.sdk.protocol;

public final class UserInfo {
    String userName;
    String nickName = "";
}
