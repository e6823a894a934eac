package com.xiaomi.gamecenter.sdk.ui;

/**
 * Stand-in for the vendor SDK's receiver of a page's outcome.
 */
public interface ActionCallback {
    void onActionResult(ActionTransfor.DataAction action);
}
