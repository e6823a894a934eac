/*
 * Static helpers that read the platform level, connection state, APN name and SIM operator.
 * getSdkVersion goes through getSystemProperty, which reaches android.os.SystemProperties by
 * reflection. The three carrier checks pass getOperator's code to parseOperatorCode and cache the
 * answer in a static Boolean per carrier, so the first result sticks for the life of the process.
 * The ConnectivityManager and TelephonyManager are also cached from the first Context passed.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class NetworkUtil
{

    public static int getSdkVersion()
    {
        String s = getSystemProperty("ro.build.version.sdk");
        // 3 is returned when the property is null or does not parse. getSystemProperty returns ""
        // on a reflection failure, which fails parseInt and so also yields 3.
        int i = 3;
        if(s != null)
            try
            {
                i = Integer.parseInt(s);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                return 3;
            }
        return i;
    }

    public static String getSystemProperty(String s)
    {
        String s1;
        try
        {
            // SystemProperties is a hidden platform class, so it is loaded by name. Any failure in
            // loading or invoking returns an empty string.
            Class class1 = Class.forName("android.os.SystemProperties");
            java.lang.reflect.Method method = class1.getMethod("get", new Class[] {
                java.lang.String.class
            });
            Object aobj[] = new Object[1];
            aobj[0] = s;
            s1 = (String)method.invoke(null, aobj);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return "";
        }
        return s1;
    }

    public static boolean isWapNetwork(Context context)
    {
        boolean flag = false;
        String as[] = {
            "cmwap", "uniwap", "3gwap"
        };
        NetworkInfo networkinfo = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
        // Type 1 is ConnectivityManager.TYPE_WIFI, so Wi-Fi never counts as WAP. No active network
        // also gives false.
        if(networkinfo != null && networkinfo.getType() != 1)
        {
            String s = null;
            try
            {
                s = getApnName(context);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            if(s != null)
            {
                // The match is exact and case-sensitive, so CMWAP would not match, and a null APN
                // name gives false.
                for(int i = 0; i < as.length; i++)
                    if(as[i].equals(s))
                        return true;

                return false;
            }
        }
        return flag;
    }

    public static boolean isNetworkAvailable(Context context)
    {
        if(connectivityManager == null)
            connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
        // True whenever any active network is reported, whether or not it is connected.
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    public static boolean isUnicomNetwork(Context context)
    {
        if(cacheUnicom == null)
        {
            boolean flag;
            // For example, operator 12301 has five characters, so its last two digits give 1 and
            // this returns true.
            if(1 == parseOperatorCode(getOperator(context)))
                flag = true;
            else
                flag = false;
            cacheUnicom = new Boolean(flag);
        }
        return cacheUnicom.booleanValue();
    }

    public static boolean isMobileNetwork(Context context)
    {
        if(cacheMobile == null)
        {
            int i = parseOperatorCode(getOperator(context));
            Boolean boolean1;
            // For example, the six-character operator 123007 uses its last three digits, 007,
            // which parse to 7 and count.
            if(0 == i || 2 == i || 7 == i)
                boolean1 = Boolean.TRUE;
            else
                boolean1 = Boolean.FALSE;
            cacheMobile = boolean1;
        }
        return cacheMobile.booleanValue();
    }

    // Network code taken from the end of the operator string (last 3 digits if longer than 5, else last 2)
    private static int parseOperatorCode(String s)
    {
        int i;
        // Null, empty or shorter-than-five strings return -1, as does a non-numeric tail. -1
        // matches none of the carrier codes, so every carrier check then reports false.
        if(TextUtils.isEmpty(s) || s.length() < 5)
            return -1;
        try
        {
            String s1;
            if(s.length() > 5)
                i = 3;
            else
                i = 2;
            s1 = s.substring(s.length() - i);
            i = Integer.parseInt(s1);
            return i;
        }
        catch(Exception exception)
        {
            i = -1;
        }
        return i;
    }

    public static boolean isCtwapNetwork(Context context)
    {
        boolean flag = false;
        String s = null;
        try
        {
            s = getApnName(context);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // This is a substring test, unlike isWapNetwork's exact match. The network type is not
        // checked, so a preferred APN containing ctwap counts even on Wi-Fi.
        if(s != null && s.indexOf("ctwap") >= 0)
            flag = true;
        return flag;
    }

    // Looks up the preferred APN id, then the "apn" column of that carrier entry
    private static String getApnName(Context context)
    {
        String s = null;
        String s2 = null;
        Cursor cursor = null;
        Uri uri = Uri.parse("content://telephony/carriers/preferapn");
        Cursor cursor1 = context.getContentResolver().query(uri, new String[] {
            "_id"
        }, null, null, null);
        if(cursor1.getCount() > 0)
        {
            cursor1.moveToFirst();
            s2 = cursor1.getString(0);
        }
        cursor1.close();
        if(!TextUtils.isEmpty(s2))
        {
            ContentResolver contentresolver = context.getContentResolver();
            Uri uri1 = Uri.parse("content://telephony/carriers");
            try
            {
                cursor = contentresolver.query(uri1, null, "_id=?", new String[] {
                    s2
                }, "name DESC");
                int i = cursor.getColumnIndex("apn");
                cursor.moveToFirst();
                // getCount is checked after moveToFirst, so an empty result leaves s null. Any
                // exception returns null, and finally closes the cursor on both paths.
                if(cursor.getCount() > 0)
                    s = cursor.getString(i);
            }
            catch(Exception exception)
            {
                return null;
            }
            finally
            {
                if(cursor != null)
                    cursor.close();
            }
        }
        return s;
    }

    public static boolean isTelecomNetwork(Context context)
    {
        if(cacheTelecom == null)
        {
            boolean flag;
            // Code 3 makes this true, and the first answer stays cached even if the SIM later
            // changes.
            if(3 == parseOperatorCode(getOperator(context)))
                flag = true;
            else
                flag = false;
            cacheTelecom = new Boolean(flag);
        }
        return cacheTelecom.booleanValue();
    }

    private static String getOperator(Context context)
    {
        if(telephonyManager == null)
            telephonyManager = (TelephonyManager)context.getSystemService("phone");
        if(telephonyManager == null)
        {
            return "";
        } else
        {
            // The SIM operator is preferred, with the network operator as the fallback when it is
            // empty.
            String s = telephonyManager.getSimOperator();
            if(TextUtils.isEmpty(s))
                s = telephonyManager.getNetworkOperator();
            return s;
        }
    }

    /**
     * Null means not yet computed. Nothing in this class clears these once they are set.
     */
    private static Boolean cacheUnicom = null;
    private static Boolean cacheMobile = null;
    private static Boolean cacheTelecom = null;
    private static ConnectivityManager connectivityManager = null;
    private static TelephonyManager telephonyManager = null;

}
