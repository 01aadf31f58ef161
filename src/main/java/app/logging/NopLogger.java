/*
 * Logger that discards everything: each logging method has an empty body, isEnabled reports false
 * and getName returns "NOP". INSTANCE is a shared ready-made instance that LazyLogger returns when
 * no delegate is set and nop mode is chosen.
 */
package app.logging;

import java.io.IOException;
import java.io.Serializable;
import logapi.Logger;

public final class NopLogger implements Logger, Serializable {
    public static final NopLogger INSTANCE = new NopLogger();

    @Override // logapi.Logger
    public final void debug(String message) {
    }

    @Override // logapi.Logger
    public final void error(Exception exception, String message) {
    }

    @Override // logapi.Logger
    public final void flush() {
    }

    @Override // logapi.Logger
    public final String getName() {
        return "NOP";
    }

    @Override // logapi.Logger
    public final void info(String message) {
    }

    @Override // logapi.Logger
    public final boolean isEnabled() {
        // Returning false lets callers that check isEnabled skip building messages that would be
        // discarded anyway.
        return false;
    }

    @Override // logapi.Logger
    public final void ioError(String message, IOException exception) {
    }

    @Override // logapi.Logger
    public final void log(String first, String second, String third) {
    }

    @Override // logapi.Logger
    public final void trace(String message) {
    }

    @Override // logapi.Logger
    public final void warn(Exception exception, String message) {
    }

    public final String toString() {
        return getClass().getName() + "(NOP)";
    }
}
