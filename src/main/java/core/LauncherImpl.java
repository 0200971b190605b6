/*
 * Wraps a block in a LazyValue without running it, and the block first runs on getValue.
 */
package core;

import kotlin.jvm.functions.Function0;

public class LauncherImpl {
    public LauncherImpl() {
    }

    public static LazyValue launch(Function0 block) {
        return new LazyValue(block);
    }
}
