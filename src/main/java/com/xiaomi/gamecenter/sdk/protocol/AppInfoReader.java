/*
 * Reads the host app's package name, first signing certificate as hex, label, icon and version
 * code into an AppInfo, and returns null if the package manager cannot find the package.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

final class AppInfoReader {
    public static AppInfo readAppInfo(Context context) {
        try {
            PackageManager pManager = context.getPackageManager();
            // Flag 64 is PackageManager.GET_SIGNATURES, which must be set for the signatures array
            // read below to be filled.
            PackageInfo packageInfo = pManager.getPackageInfo(context.getPackageName(), 64);
            AppInfo appInfo = new AppInfo();
            appInfo.setPackageName(packageInfo.packageName);
            // Only the first certificate is used, even if the package has more than one.
            appInfo.setAppSign(HmacUtil.toHex(packageInfo.signatures[0].toByteArray()).toString());
            appInfo.setAppName(pManager.getApplicationLabel(packageInfo.applicationInfo).toString());
            appInfo.setIcon(pManager.getApplicationIcon(packageInfo.packageName));
            appInfo.setVersionCode(packageInfo.versionCode);
            return appInfo;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
