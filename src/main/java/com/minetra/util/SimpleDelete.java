package com.minetra.util;

import java.io.File;

/**
 * Deletes single files and empty directories without throwing.
 */
public final class SimpleDelete {

    private SimpleDelete() {
    }

    /**
     * Deletes the file or empty directory. A failure is reported on standard error, so a caller
     * walking a tree goes on with the rest.
     */
    public static void attemptDeletion(File file) {
        if (!file.delete()) {
            System.err.println("Could not delete " + file.getAbsolutePath());
        }
    }
}
