/*
 * Deletes a file if present; false when absent or deletion fails.
 */
package com.evratia.ledmanager.util;

import java.io.File;

public class FileUtil {

    public static boolean deleteIfExists(File file) {
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }
}
