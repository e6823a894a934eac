package com.xiaomi.gamecenter.sdk.entry;

/**
 * Stand-in for the vendor SDK's game type enum (entry.c / AppType).
 */
public enum AppType {
    offline, online
}
