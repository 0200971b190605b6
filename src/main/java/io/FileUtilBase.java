/*
 * Answers whether a path exists, as a thin wrapper over File.exists.
 */
package io;

import java.io.File;

class FileUtilBase {
    public FileUtilBase() {
    }

    public static boolean exists(File file) {
        return file.exists();
    }
}
