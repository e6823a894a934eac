package com.xiaomi.gamecenter.sdk.component;

/**
 * Stand-in for the vendor SDK's receiver of a chosen preset amount (its position in the list).
 */
public interface AmountSelectListener {
    void onAmountSelected(int position);
}
