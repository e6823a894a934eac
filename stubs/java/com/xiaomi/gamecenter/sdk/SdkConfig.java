package com.xiaomi.gamecenter.sdk;

/**
 * Stand-in for the vendor SDK's debug switch: on when the setting "sdk.debug" is true.
 */
public final class SdkConfig {
    private static final SdkConfig instance = new SdkConfig();

    public static SdkConfig getInstance() {
        return instance;
    }

    public boolean isDebugMode() {
        return Boolean.getBoolean("sdk.debug");
    }
}
