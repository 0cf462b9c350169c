/*
 * Each call writes to the android log under TAG, then appends a line with time and level to that
 * day's file, which is created on demand.
 */
package utils;

import android.util.Log;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to the android log and to a dated file (log_yyyy-MM-dd.txt) under the app's files/log.
 */
public class LogCat {
    private static final String TAG = "pcyn";

    public static void e(String msg) {
        // String.valueOf turns a null msg into "null" for the android log.
        Log.e(TAG, String.valueOf(msg));
        write("E", msg);
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
        write("D", msg);
    }

    static File logDir() {
        return new File(Utils.getApp().getFilesDir(), "log");
    }

    /**
     * Synchronized so that lines from different threads do not interleave and the file is opened
     * by one thread at a time.
     */
    private static synchronized void write(String level, String msg) {
        Date now = new Date();
        File dir = logDir();
        // Creates the folder on first use and does nothing once it exists.
        dir.mkdirs();
        File file = new File(dir, "log_" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".txt");
        // Opened in append mode and closed after each line.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss", Locale.US).format(now) + " " + level + " " + msg + "\n");
        } catch (Exception e) {
            // A write failure goes only to the android log and never reaches the caller.
            Log.e(TAG, "log file: " + e.getMessage());
        }
    }
}
