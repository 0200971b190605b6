/*
 * Checks that a saved comma-joined host list loads back as an array with its query strings intact,
 * and that a plain URL is not a valid encrypted entry.
 */
package com.obvira.webview_load;

import static org.junit.Assert.assertArrayEquals;

import app.util.AesCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostCheckerTest {
    @Test
    public void savedHostListLoadsBack() {
        assertArrayEquals(new String[0], HostChecker.loadHostList());
        HostChecker.saveHostList("http://a.example,http://b.example/?from=app");
        assertArrayEquals(new String[]{"http://a.example", "http://b.example/?from=app"}, HostChecker.loadHostList());
    }

    @Test(expected = Exception.class)
    public void plainEntryDoesNotDecrypt() throws Exception {
        // The colon and the dots are not Base64 characters, so decoding fails before any
        // decryption.
        AesCrypto.decrypt("http://a.example");
    }
}
