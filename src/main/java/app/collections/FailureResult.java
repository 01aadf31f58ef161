/*
 * Holds a throwable and returns it unchanged from invoke, acting as a no-argument function that
 * produces the stored error.
 */
package app.collections;

import kotlin.jvm.functions.Function0;

public final class FailureResult implements Function0 {
    public final Throwable error;

    public FailureResult(Throwable th) {
        this.error = th;
    }

    @Override
    public final Object invoke() {
        return this.error;
    }
}
