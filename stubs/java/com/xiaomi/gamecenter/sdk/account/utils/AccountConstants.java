package com.xiaomi.gamecenter.sdk.account.utils;

/**
 * Stand-in for the vendor SDK's account constants: the system account type of the vendor's
 * account app. That app is not here, so the type is the stand-in's own and no phone has an
 * authenticator for it.
 */
public final class AccountConstants {
    public static final String ACCOUNT_TYPE = "stubs.sdkaccount";
}
