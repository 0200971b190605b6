/*
 * Double-checked locking: the volatile read skips the lock once a value exists, and the second
 * check stops two threads from both running the block.
 */
package core;

import kotlin.jvm.functions.Function0;

/**
 * Runs the block on the first getValue only and keeps its result, null included. Empty.INSTANCE
 * marks a value not computed yet.
 */
public class LazyValue {
    private Function0 block;
    private volatile Object value = Empty.INSTANCE;

    public LazyValue(Function0 block) {
        this.block = block;
    }

    public Object getValue() {
        if (value == Empty.INSTANCE) {
            synchronized (this) {
                if (value == Empty.INSTANCE) {
                    value = block.invoke();
                    // Dropping the block lets whatever it captures be collected. If invoke throws,
                    // value stays Empty and the block is kept, so the next getValue runs it again.
                    block = null;
                }
            }
        }
        return value;
    }
}
