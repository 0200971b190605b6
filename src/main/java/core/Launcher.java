/*
 * A static entry point that passes a Function0 block to LauncherImpl.launch and returns its
 * LazyValue.
 */
package core;

import kotlin.jvm.functions.Function0;

public abstract class Launcher extends LauncherBase {
    public Launcher() {
    }

    public static LazyValue launch(Function0 block) {
        return LauncherImpl.launch(block);
    }
}
