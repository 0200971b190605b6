/*
 * Closes a Closeable while keeping an earlier failure primary. With no cause, a close failure
 * propagates, and with one it is added to the cause as suppressed and swallowed.
 */
package io;

import core.ThrowableUtil;

import java.io.Closeable;

public abstract class Closing {
    public static final void closeFinally(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close();
                } else {
                    try {
                        closeable.close();
                    } catch (Throwable closeException) {
                        ThrowableUtil.addSuppressed(cause, closeException);
                    }
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow lets checked exceptions from close pass through although the method
            // declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
