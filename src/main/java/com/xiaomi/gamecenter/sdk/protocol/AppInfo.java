/*
 * Holds an app's name, package, icon, version code and signature, and prints them as one line
 * through toString. The signature setter keeps only the first 40 characters of a new value.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import android.graphics.drawable.Drawable;

final class AppInfo {
    private CharSequence packageName;
    private Drawable icon = null;
    private String appName;
    private String appSign;
    private int versionCode;
    private String lastAppSign = "";

    final void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    final void setIcon(Drawable icon) {
        this.icon = icon;
    }

    final void setPackageName(CharSequence packageName) {
        this.packageName = packageName;
    }

    final void setAppName(String appName) {
        this.appName = appName;
    }

    final void setAppSign(String appSign) {
        // A null value, or one equal to lastAppSign, sets appSign to null; otherwise its first 40
        // characters are kept. A value shorter than 40 characters makes substring throw; the
        // exception is printed and appSign keeps its earlier value.
        if (appSign != null && !appSign.equals(this.lastAppSign)) {
            try {
                this.appSign = appSign.substring(0, 40);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            this.appSign = null;
        }
    }

    @Override
    public final String toString() {
        return "appName = " + this.appName + ", packageName = " + this.packageName + ", appSign = " + this.appSign + ",versionCode = " + this.versionCode;
    }
}
