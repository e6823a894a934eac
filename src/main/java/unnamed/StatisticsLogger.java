/*
 * Appends one line per event to the app-private log, opening and closing the file on every call:
 * time in milliseconds, event, step and extra, joined by |. uploadLog builds a LogFileUploader
 * only when the log file exists.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import com.xiaomi.gamecenter.sdk.SdkResources;

/**
 * Appends SDK events to mistatistics.log and hands the log to LogFileUploader. Errors are only
 * printed.
 */
public final class StatisticsLogger {

    public static void writeLog(Context context, String event, int step, String extra) {
        try {
            FileOutputStream out = context.openFileOutput("mistatistics.log", Context.MODE_APPEND);
            try {
                // A null extra is written as empty text. For example, event pay, step 3, with no
                // extra gives <millis>|pay|3| followed by a newline.
                out.write((System.currentTimeMillis() + "|" + event + "|" + step + "|" + (extra == null ? "" : extra) + "\n").getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void uploadLog(Context context) {
        File log = context.getFileStreamPath("mistatistics.log");
        if (log.exists()) {
            new LogFileUploader(context, SdkResources.getInstance().getString(-1150751232), "mistatistics", context.getPackageName(), log);
        }
    }
}
