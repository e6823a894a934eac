package com.xiaomi.gamecenter.sdk.ui;

/**
 * Stand-in for the vendor SDK's page outcome.
 */
public enum ActionResult {
    ACTION_OK, ACTION_FAIL, ACTION_CANCEL
}
