/*
 * Reads a whole file into a String, and writes a String over a file, in a given charset and buffer
 * size. Each method records any Throwable from its body as cause, rethrows it, and hands the
 * stream and cause to Closing.closeFinally in finally.
 */
package io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * Whole-file text reads and writes. Streams are closed through Closing.closeFinally, so a close
 * failure is suppressed into the failure that is already on its way.
 */
public abstract class FileTextUtil {
    public static String readText(File file, Charset charset, int bufferSize, Object marker) throws IOException {
        // bufferSize sizes both the BufferedReader and the read array, and it must be positive
        // because BufferedReader rejects zero or less.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset), bufferSize);
        Throwable cause = null;
        try {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[bufferSize];
            for (int read; (read = reader.read(buffer)) != -1; ) {
                text.append(buffer, 0, read);
            }
            return text.toString();
        } catch (Throwable thrown) {
            cause = thrown;
            // Rethrowing the caught Throwable unchanged still lets the method declare only
            // IOException, through Java's precise rethrow.
            throw thrown;
        } finally {
            Closing.closeFinally(reader, cause);
        }
    }

    public static void writeText(File file, String text, Charset charset, int bufferSize, Object marker) throws IOException {
        // FileOutputStream truncates an existing file, so a shorter text fully replaces a longer
        // one.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), charset), bufferSize);
        Throwable cause = null;
        try {
            writer.write(text);
        } catch (Throwable thrown) {
            cause = thrown;
            throw thrown;
        } finally {
            // BufferedWriter flushes on close, so the buffered text reaches the file at this step,
            // and a flush failure with no cause propagates out of this call.
            Closing.closeFinally(writer, cause);
        }
    }
}
