/*
 * Forwards to Throwable.addSuppressed, which rejects a null exception and a throwable suppressing
 * itself.
 */
package core;

public abstract class ThrowableUtil {
    public static void addSuppressed(Throwable cause, Throwable exception) {
        cause.addSuppressed(exception);
    }
}
