package com.xiaomi.gamecenter.sdk.entry;

/**
 * Stand-in for the vendor SDK's screen orientation enum (entry.d / ScreenOrientation / ScreenType).
 */
public enum ScreenOrientation {
    vertical, horizontal
}
