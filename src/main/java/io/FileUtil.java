/*
 * A static facade that forwards text reads and writes to FileTextUtil and existence checks to
 * FileUtilBase, passing every argument unchanged.
 */
package io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

public abstract class FileUtil extends FileUtilBase {
    public FileUtil() {
    }

    /**
     * The marker argument is passed on without being read here.
     */
    public static String readText(File file, Charset charset, int bufferSize, Object marker) throws IOException {
        return FileTextUtil.readText(file, charset, bufferSize, marker);
    }

    public static void writeText(File file, String text, Charset charset, int bufferSize, Object marker) throws IOException {
        FileTextUtil.writeText(file, text, charset, bufferSize, marker);
    }

    public static boolean exists(File file) {
        return FileUtilBase.exists(file);
    }
}
