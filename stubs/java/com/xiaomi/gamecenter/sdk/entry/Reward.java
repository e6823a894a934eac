package com.xiaomi.gamecenter.sdk.entry;

/**
 * Stand-in for the vendor SDK's reward description, passed along with a payment order. The
 * project reads none of its members.
 */
public class Reward {
}
