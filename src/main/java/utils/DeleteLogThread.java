/*
 * Deletes files in LogCat's log folder whose last change is more than KEEP_DAYS days old.
 */
package utils;

import java.io.File;

/**
 * Deletes the log files older than KEEP_DAYS days.
 */
public class DeleteLogThread extends Thread {
    private static final int KEEP_DAYS = 7;

    @Override
    public void run() {
        File[] files = LogCat.logDir().listFiles();
        // listFiles returns null when the folder does not exist or cannot be read.
        if (files == null) {
            return;
        }
        // Computed in long arithmetic: seven days is 604,800,000 ms before now, and a file
        // modified exactly at the cutoff is kept.
        long oldest = System.currentTimeMillis() - KEEP_DAYS * 24L * 60 * 60 * 1000;
        for (File file : files) {
            if (file.lastModified() < oldest) {
                file.delete();
            }
        }
    }
}
