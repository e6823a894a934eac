package com.xiaomi.gamecenter.sdk.account.utils;

/**
 * Three mobile operators; code comparing ordinals depends on this declaration order.
 */
public enum MobileCarrier {
	CHINA_MOBILE, // 中国移动
	CHINA_UNICOM, // 中国联通
	CHINA_TELECOM // 中国电信
}
