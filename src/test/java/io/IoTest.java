/*
 * Tests Closing.closeFinally with a Closeable whose close always throws, then a write-then-read
 * round trip through FileUtil in a temporary folder.
 */
package io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final IOException closeFailure = new IOException("close");
    private final Closeable failing = () -> {
        throw closeFailure;
    };

    @Test
    public void closeFailureIsSuppressedIntoTheCause() {
        RuntimeException cause = new RuntimeException("cause");
        // With a cause given, the close failure is attached to that cause and nothing is thrown.
        Closing.closeFinally(failing, cause);
        assertArrayEquals(new Throwable[]{closeFailure}, cause.getSuppressed());
        // A null Closeable with a null cause returns without throwing.
        Closing.closeFinally(null, null);
    }

    @Test
    public void closeFailureWithoutCausePropagates() {
        try {
            // Without a cause, the very IOException from close comes out of closeFinally.
            Closing.closeFinally(failing, null);
        } catch (Throwable thrown) {
            assertSame(closeFailure, thrown);
            return;
        }
        throw new AssertionError("close failure was swallowed");
    }

    @Test
    public void writtenTextReadsBack() throws IOException {
        File file = new File(folder.getRoot(), "hosts.txt");
        Charset charset = Charset.forName("UTF-16LE");
        assertFalse(FileUtil.exists(file));
        // A buffer of 4 chars forces several reads and writes, and writing the longer text first
        // shows that the second write replaces it rather than appending.
        FileUtil.writeText(file, "longer text to replace", charset, 4, null);
        FileUtil.writeText(file, "hôtes, 主机", charset, 4, null);
        assertTrue(FileUtil.exists(file));
        assertEquals("hôtes, 主机", FileUtil.readText(file, charset, 4, null));
        // 9 chars in UTF-16LE at 2 bytes each, with no byte-order mark, make 18 bytes.
        assertEquals(18, file.length());
    }
}
