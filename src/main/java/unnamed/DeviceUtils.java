/*
 * Builds device and app description strings from system properties and package data, and checks
 * RSA signatures against a public key held in SdkResources. getAppDeviceInfo computes its
 * space-separated string once and keeps it in mDeviceInfo. getHardwareInfo rebuilds its
 * pipe-separated string on every call and appends the telephony device ID. The key string is
 * loaded once into rsaPublicKey and decoded on every verification. getSystemProperty reads
 * android.os.SystemProperties by reflection and returns an empty string when the lookup throws.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.gamecenter.sdk.SdkResources;
import com.xiaomi.gamecenter.sdk.protocol.ProtocolKeys;

import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public final class DeviceUtils {
    /**
     * Loaded on the first verifySignature call; holds default-alphabet Base64 text of an
     * X.509-encoded public key.
     */
    static String rsaPublicKey = null;

    /**
     * Once set, later calls return this value even when they pass a different context.
     */
    static String mDeviceInfo = null;
    static String cachedAppInfo = null;

    public static String getAppDeviceInfo(Context context) {
       if (DeviceUtils.mDeviceInfo != null) return DeviceUtils.mDeviceInfo;
       StringBuffer buffer = new StringBuffer();
       PackageManager packageManager = context.getPackageManager();
       ApplicationInfo appInfo = context.getApplicationInfo();
       String appName;
       PackageInfo packageInfo = null;
       try {
           packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
       } catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
       }
       // URL-safe Base64 output has no spaces, so the label stays a single field of the
       // space-separated string. Any failure yields UNKNOWN instead.
       try {
       String str= appInfo.loadLabel(context.getPackageManager()).toString();
       byte[] strByte=str.getBytes();
           appName =Base64Utils.encodeBase64(strByte);
       } catch (Exception e) {
           appName ="UNKNOWN";
       }
       // Result shape: label, versionCode, package name, SDK_VERSION, then
       // manufacturer|model|release|display id|sdk level, with single spaces between fields. E.g.
       // "QUJD 7 com.example.game <sdk> Maker|M1|4.4|B1|19".
       buffer.append(appName);
		buffer.append(' ').append(packageInfo.versionCode);
        buffer.append(' ').append(context.getPackageName());
		buffer.append(' ').append(ProtocolKeys.SDK_VERSION);
		buffer.append(' ').append(getSystemProperty("ro.product.manufacturer")).append("|").append(getSystemProperty("ro.product.model")).append("|")
				.append(getSystemProperty("ro.build.version.release")).append("|")
				.append(getSystemProperty("ro.build.display.id")).append("|")
				.append(getSystemProperty("ro.build.version.sdk"));
			   DeviceUtils.mDeviceInfo = buffer.toString();
       return DeviceUtils.mDeviceInfo;
	}
	private static String getSystemProperty(String property) {
		String name = "";
		try {
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method getter = clazz.getMethod("get", new Class[] { String.class });
			// The static get is invoked with a null receiver. Any reflection failure is printed,
			// and the initial empty string is returned.
			name = (String) getter.invoke(null, new Object[] { property });
		} catch (Exception e) {
			e.printStackTrace();
		}

		return name;
	}

    /**
     * Returns true only when the signature text verifies as SHA1withRSA over base with the
     * configured key. Any exception, such as a malformed key or signature, returns false.
     */
    public static boolean verifySignature(byte[] base, String signature) {
        boolean verify = false;
        try {
            if (rsaPublicKey == null) {
                rsaPublicKey = SdkResources.getInstance().getString(820805949);
            }

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] keyBytes = Base64.decode(rsaPublicKey, 0);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            PublicKey publicKey = keyFactory.generatePublic(keySpec);

            byte[] sigBytes = signature.getBytes("UTF-8");
            // The signature is URL-safe Base64, unlike the key, which is decoded with the default
            // alphabet.
            byte[] sigBuffer = Base64.decode(sigBytes, Base64.URL_SAFE);
            
            Signature signer = Signature.getInstance("SHA1WithRSA");
            signer.initVerify(publicKey);
            signer.update(base);
            verify = signer.verify(sigBuffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verify;
    }

    /**
     * Uses the same five properties as getAppDeviceInfo, adds a trailing '|', then the device ID,
     * or an empty string when none is reported. Nothing is cached.
     */
    public static String getHardwareInfo(Context context) {
    	StringBuffer buffer = new StringBuffer();
        buffer.append(getSystemProperty("ro.product.manufacturer")).append("|").append(getSystemProperty("ro.product.model")).append("|")
        .append(getSystemProperty("ro.build.version.release")).append("|")
        .append(getSystemProperty("ro.build.display.id")).append("|")
        .append(getSystemProperty("ro.build.version.sdk")).append("|");
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceID = TextUtils.isEmpty(tm.getDeviceId()) ? "" : tm.getDeviceId();
        buffer.append(deviceID);
        return buffer.toString();
    }
}
