/*
 * Builds the list of payment channels offered to the user. getChargeTypes scans the installed
 * packages for com.alipay.android.app and picks one of two orderings of the same four channels:
 * with that package present alipayapk comes first, otherwise the web alipay channel comes first.
 * initChargeTypes turns each row of name, description and PayChannel name into a ChannelConfig
 * with its amount options. The result is a static array that every call rebuilds and returns, so
 * all callers share the most recent one.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.xiaomi.gamecenter.sdk.entry.CarrierType;

import java.util.List;

public final class ChargeTypeManager {
    /**
     * Replaced with a new array on each getChargeTypes call.
     */
    private static ChannelConfig[] chargeTypes = null;
    /**
     * Ids pair by index with the rows of defaultChannels. alipayChannelIds holds the same four ids
     * reordered, so each channel keeps its id: alipay is -1011156210 at index 0 here and at index
     * 2 there.
     */
    private static final int[] defaultChannelIds = new int[] {
        -1011156210, -1390945514, -1011176892, 903310369
    };
    private static final int[] alipayChannelIds = new int[] {
        -1011176892, -1390945514, -1011156210, 903310369
    };
    /**
     * Each row holds a display name, a description and a PayChannel constant name that
     * initChargeTypes parses with valueOf.
     */
    private static final String[][] defaultChannels = new String[][] {
        {
            "支付宝网页支付", "无需安装插件,只要有支付宝账户即可", PayChannel.alipay.toString()
        },
        {
            "手机充值卡支付", "支持移动、联通、电信充值卡充值", PayChannel.cardpay.toString()
        },
        {
            "支付宝安全支付", "支持用支付宝充值,单笔限额小于500元", PayChannel.alipayapk.toString()
        },
        {
            "通过电脑充值", "支持更多充值方式,充值额度更高", PayChannel.xiaomiweb.toString()
        }
    };
    private static final String[][] alipayChannels = new String[][] {
        {
            "支付宝安全支付", "支持用支付宝充值,单笔限额小于500元", PayChannel.alipayapk.toString()
        },
        {
            "手机充值卡支付", "支持移动、联通、电信充值卡充值", PayChannel.cardpay.toString()
        },
        {
            "支付宝网页支付", "无需安装插件,只要有支付宝账户即可", PayChannel.alipay.toString()
        },
        {
            "通过电脑充值", "支持更多充值方式,充值额度更高", PayChannel.xiaomiweb.toString()
        }
    };
    /**
     * Amounts offered by both the alipay and alipayapk channels.
     */
    private static final int[] amountOptions = new int[] {
        10, 20, 30, 50, 100, 200
    };
    /**
     * Each row holds a display name and a CarrierType name, lined up by index with the rows of
     * cardAmounts.
     */
    private static final String[][] carrierChannels = new String[][] {
        {
            "移动", CarrierType.CMCC.toString()
        },
        {
            "联通", CarrierType.UNICOM.toString()
        },
        {
            "电信", CarrierType.TELCOM.toString()
        }
    };
    // card amounts per carrier, in the order of carrierChannels
    private static final int[][] cardAmounts = new int[][] {
        {
            20, 30, 50, 100, 300, 500
        },
        {
            20, 30, 50, 100, 300, 500
        },
        {
            20, 30, 50, 100
        }
    };

    /**
     * For row i, takes the name, label and channelIds[i], and parses the channel. Any exception,
     * such as an id array shorter than the rows, ends the loop and leaves the remaining slots of
     * chargeTypes null.
     */
    private static void initChargeTypes(int[] channelIds, String[][] chargeChannels) {
        try {
            int length = chargeChannels.length;
            chargeTypes = new ChannelConfig[length];
            for (int i = 0; i < length; i++) {
                ChannelConfig channelConfig = new ChannelConfig();
                channelConfig.name = chargeChannels[i][0];
                channelConfig.label = chargeChannels[i][1];
                channelConfig.id = channelIds[i];
                // An unknown constant name makes valueOf throw, which leaves this slot and all
                // later slots null.
                channelConfig.channel = PayChannel.valueOf(chargeChannels[i][2]);
                // alipay and alipayapk each get one option holding the six amountOptions, cardpay
                // gets one option per carrier, and xiaomiweb gets one option with no amounts. A
                // channel matching none of these leaves its slot null.
                if (channelConfig.channel == PayChannel.alipay) {
                    channelConfig.options = new KeyValueParams[1];
                    channelConfig.options[0] = new KeyValueParams();
                    channelConfig.options[0].name = "alipay";
                    channelConfig.options[0].label = "alipay";
                    for (int i2 = 0; i2 < amountOptions.length; i2++) {
                        channelConfig.options[0].amounts.add(Integer.valueOf(amountOptions[i2]));
                    }
                    chargeTypes[i] = channelConfig;
                } else if (channelConfig.channel == PayChannel.cardpay) {
                    // One option per carrier row. For example, the third carrier gets only 20, 30,
                    // 50 and 100, while the first two also get 300 and 500.
                    channelConfig.options = new KeyValueParams[carrierChannels.length];
                    for (int i3 = 0; i3 < carrierChannels.length; i3++) {
                        channelConfig.options[i3] = new KeyValueParams();
                        channelConfig.options[i3].name = carrierChannels[i3][0];
                        channelConfig.options[i3].label = carrierChannels[i3][1];
                        for (int i4 = 0; i4 < cardAmounts[i3].length; i4++) {
                            channelConfig.options[i3].amounts.add(Integer.valueOf(cardAmounts[i3][i4]));
                        }
                    }
                    chargeTypes[i] = channelConfig;
                } else if (channelConfig.channel == PayChannel.alipayapk) {
                    channelConfig.options = new KeyValueParams[1];
                    channelConfig.options[0] = new KeyValueParams();
                    channelConfig.options[0].name = "alipayapk";
                    channelConfig.options[0].label = "alipayapk";
                    for (int i5 = 0; i5 < amountOptions.length; i5++) {
                        channelConfig.options[0].amounts.add(Integer.valueOf(amountOptions[i5]));
                    }
                    chargeTypes[i] = channelConfig;
                } else if (channelConfig.channel == PayChannel.xiaomiweb) {
                    channelConfig.options = new KeyValueParams[1];
                    channelConfig.options[0] = new KeyValueParams();
                    channelConfig.options[0].name = "xiaowmiweb";
                    channelConfig.options[0].label = "xiaowmiweb";
                    chargeTypes[i] = channelConfig;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared static array after rebuilding it. The scan is case-insensitive and stops
     * at the first match.
     */
    public static ChannelConfig[] getChargeTypes(Context context) {
        boolean isInstalled = false;
        int i = 0;
        // Flags 0 are enough here, because only packageName is compared.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        while (true) {
            if (i >= pinfo.size()) {
                break;
            } else if (pinfo.get(i).packageName.equalsIgnoreCase("com.alipay.android.app")) {
                isInstalled = true;
                break;
            } else {
                i++;
            }
        }
        if (!isInstalled) {
            initChargeTypes(defaultChannelIds, defaultChannels);
        } else {
            initChargeTypes(alipayChannelIds, alipayChannels);
        }
        return chargeTypes;
    }
}
