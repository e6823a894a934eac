/*
 * Forwards debug messages to Android's Log.d under the given tag.
 */
package cn.com.evteria.basetool.log;

import android.util.Log;

public final class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
