/*
 * A static helper that wraps any key and value in a new kotlin.Pair.
 */
package core;

import kotlin.Pair;

public abstract class PairFactory {
    public PairFactory() {
    }

    public static final Pair create(Object key, Object value) {
        return new Pair<>(key, value);
    }
}
