/*
 * Checks that a launched LazyValue runs its block once and caches a null result too, and that
 * PairFactory puts its first argument first.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import kotlin.Pair;

import org.junit.Test;

public class CoreTest {
    @Test
    public void launchRunsTheBlockOnce() {
        int[] runs = {0};
        LazyValue value = Launcher.launch(() -> "run " + ++runs[0]);
        assertEquals("run 1", value.getValue());
        assertEquals("run 1", value.getValue());
        LazyValue none = Launcher.launch(() -> {
            runs[0]++;
            return null;
        });
        assertNull(none.getValue());
        assertNull(none.getValue());
        // There are two runs in all, one per LazyValue and none on the repeated getValue calls.
        assertEquals(2, runs[0]);
    }

    @Test
    public void createPairsKeyFirst() {
        Pair pair = PairFactory.create("key", null);
        // assertSame checks that the key object itself is kept, not an equal one.
        assertSame("key", pair.getFirst());
        assertNull(pair.getSecond());
    }
}
