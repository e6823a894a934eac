package com.xiaomi.gamecenter.sdk.entry;

/**
 * Stand-in for the vendor SDK's game description: set by the host application (the obfuscated
 * setters I(...)), read by the SDK pages and requests.
 */
public class MiAppInfo {
    private int appId;
    private String appKey;
    private AppType appType = AppType.offline;
    private ScreenOrientation orientation = ScreenOrientation.vertical;
    private boolean buttonEnabled;

    public final void I(int appId) {
        this.appId = appId;
    }

    public final void I(String appKey) {
        this.appKey = appKey;
    }

    public final void I(AppType appType) {
        this.appType = appType;
    }

    public final void I(ScreenOrientation orientation) {
        this.orientation = orientation;
    }

    public final int getAppId() {
        return appId;
    }

    public final String getAppKey() {
        return appKey;
    }

    public final AppType getAppType() {
        return appType;
    }

    public final ScreenOrientation getOrientation() {
        return orientation;
    }

    public final boolean isButtonEnabled() {
        return buttonEnabled;
    }
}
