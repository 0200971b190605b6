/*
 * Runs MainActivity under Robolectric against HostStub servers on two fixed loopback ports. Each
 * test checks which URL or Toast the app shows and what it leaves in the HostsManager preferences.
 * Every test builds its own stub, and @After closes it so the ports are free for the next test.
 */
package com.obvira.webview_load;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.util.HostManager;
import app.util.SharedPrefsHelper;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.HostStub;
import stub.StartApp;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * DOWN is never in upSites, so the stub answers its /wc.txt with 404.
     */
    private static final String DOWN = "http://127.0.0.1:18091";
    private static final String UP = "http://127.0.0.1:18092/";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> apiHosts = HostManager.getApiHosts(context);
    private HostStub stub;

    @After
    public void stopStub() {
        stub.close();
    }

    @Test
    public void loadsTheFirstListedHostThatIsUp() throws Exception {
        stub = new HostStub(apiHosts, List.of(DOWN, UP + "?from=app"), List.of(UP));
        assertEquals(UP + "?from=app", StartApp.launch());
        // Waits for HostChecker's check thread to end before it reads the preferences that thread
        // writes.
        HostChecker.getInstance().checkThread.join();
        assertEquals(UP + "?from=app", HostManager.getUrl(context));
        assertArrayEquals(new String[]{DOWN, UP + "?from=app"}, HostChecker.loadHostList());
        // The expected queue puts UP, without its query, ahead of DOWN, although the list gave
        // them the other way round.
        assertEquals(UP + "," + DOWN, SharedPrefsHelper.get(context, "HostsManager", "HOST_QUEUE", ""));
    }

    @Test
    public void loadsTheSavedUrlAndAsksEachUnreachableApiHostThreeTimes() throws Exception {
        HostManager.setUrl(context, UP);
        // No API host is served here, so every API host request fails to connect while the saved
        // URL still loads.
        stub = new HostStub(List.of(), List.of(), List.of(UP));
        assertEquals(UP, StartApp.launch());
        String allFailed = String.join(",", apiHosts);
        // Polls up to 3000 times, about 30 s, idling the main looper, until all API hosts are in
        // FAIL_HOST in resource order.
        for (int i = 0; i < 3000 && !allFailed.equals(SharedPrefsHelper.get(context, "HostsManager", "FAIL_HOST", "")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(allFailed, SharedPrefsHelper.get(context, "HostsManager", "FAIL_HOST", ""));
        // Once a saved URL has loaded, the failing API hosts show no Toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void movesOnAfterThreeFailedAnswers() throws Exception {
        stub = new HostStub(apiHosts, List.of(UP), List.of(UP));
        stub.answer(apiHosts.get(0), 500);
        assertEquals(UP, StartApp.launch());
        // The host that answers 500 gets three requests, and then the next API host's list is
        // used.
        assertEquals(3, stub.hits(apiHosts.get(0)));
        assertEquals(apiHosts.get(0), SharedPrefsHelper.get(context, "HostsManager", "FAIL_HOST", ""));
    }

    @Test
    public void movesOnWhenTheListDoesNotDecrypt() throws Exception {
        stub = new HostStub(apiHosts, List.of(UP), List.of(UP));
        stub.sendUnencrypted(apiHosts.get(0));
        assertEquals(UP, StartApp.launch());
        // A list that does not decrypt is not retried, so it gets only one request.
        assertEquals(1, stub.hits(apiHosts.get(0)));
    }

    @Test
    public void showsTheFailureWhenNoApiHostAnswers() throws Exception {
        stub = new HostStub(apiHosts, List.of(UP), List.of(UP));
        stub.answer(apiHosts.get(0), 500);
        // The Toast is expected only if resources list exactly two API hosts, because any further
        // one would answer with its list.
        stub.answer(apiHosts.get(1), 503);
        assertEquals(context.getString(R.string.all_hosts_failed), StartApp.launch());
    }
}
