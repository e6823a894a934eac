package com.xiaomi.gamecenter.sdk.entry;

/**
 * Stand-in for the vendor SDK's card carrier enum (named entry.a, CarrierType and CARRIER by its
 * callers). The constant names are sent and compared as text.
 */
public enum CarrierType {
    CMCC, UNICOM, TELCOM
}
