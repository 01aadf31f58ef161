/*
 * Logger that routes each Logger method except getName through getDelegate, which picks the
 * volatile delegate once something sets it, and otherwise NopLogger.INSTANCE or a lazily built
 * RecordingLogger sharing this logger's name and queue. Setting delegate redirects all later calls
 * without replacing this object. Loggers compare and hash by name alone.
 */
package app.logging;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;
import logapi.Logger;
import logevent.LogRecord;
import support.RecordingLogger;

public final class LazyLogger implements Logger {
    public RecordingLogger fallbackLogger;
    public Method logMethod;
    public Boolean logMethodAvailable;
    public final String name;
    public final LinkedBlockingQueue queue;
    public final boolean useNopWhenMissing;
    /**
     * Volatile so that a delegate assigned on one thread is seen by getDelegate on others; the
     * fallback fields are plain.
     */
    public volatile Logger delegate;

    public LazyLogger(String name, LinkedBlockingQueue queue, boolean useNopWhenMissing) {
        this.name = name;
        this.queue = queue;
        this.useNopWhenMissing = useNopWhenMissing;
    }

    public final Logger getDelegate() {
        Logger logger = this.delegate;
        if (logger != null) {
            return logger;
        }
        // With useNopWhenMissing set, calls made before a delegate arrives are discarded rather
        // than recorded.
        if (this.useNopWhenMissing) {
            return NopLogger.INSTANCE;
        }
        // The RecordingLogger is created once and then reused; it receives this logger, its name
        // and the shared queue.
        if (this.fallbackLogger == null) {
            RecordingLogger recordingLogger = new RecordingLogger(13);
            recordingLogger.logger = this;
            recordingLogger.name = this.name;
            recordingLogger.queue = this.queue;
            this.fallbackLogger = recordingLogger;
        }
        return this.fallbackLogger;
    }

    @Override // logapi.Logger
    public final void debug(String message) {
        getDelegate().debug(message);
    }

    @Override // logapi.Logger
    public final void error(Exception exception, String message) {
        getDelegate().error(exception, message);
    }

    @Override // logapi.Logger
    public final void flush() {
        getDelegate().flush();
    }

    @Override // logapi.Logger
    public final String getName() {
        return this.name;
    }

    @Override // logapi.Logger
    public final void info(String message) {
        getDelegate().info(message);
    }

    @Override // logapi.Logger
    public final boolean isEnabled() {
        return getDelegate().isEnabled();
    }

    /**
     * Looks up a public log(LogRecord) method on the delegate's class by reflection and caches
     * both the Method and the yes/no answer. It reads delegate directly, so a delegate must be set
     * before the first call, and the cached answer is not recomputed if delegate changes later.
     */
    public final boolean isLogMethodAvailable() {
        Boolean available = this.logMethodAvailable;
        if (available != null) {
            return available.booleanValue();
        }
        try {
            this.logMethod = this.delegate.getClass().getMethod("log", LogRecord.class);
            this.logMethodAvailable = Boolean.TRUE;
        } catch (NoSuchMethodException e) {
            this.logMethodAvailable = Boolean.FALSE;
        }
        return this.logMethodAvailable.booleanValue();
    }

    @Override // logapi.Logger
    public final void ioError(String message, IOException exception) {
        getDelegate().ioError(message, exception);
    }

    @Override // logapi.Logger
    public final void log(String first, String second, String third) {
        getDelegate().log(first, second, third);
    }

    @Override // logapi.Logger
    public final void trace(String message) {
        getDelegate().trace(message);
    }

    @Override // logapi.Logger
    public final void warn(Exception exception, String message) {
        getDelegate().warn(exception, message);
    }

    public final int hashCode() {
        // Hash and equality use the name only, with an exact-class match, so two LazyLoggers with
        // the same name act as the same map key.
        return this.name.hashCode();
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || LazyLogger.class != obj.getClass()) {
            return false;
        }
        LazyLogger lazyLogger = (LazyLogger) obj;
        return this.name.equals(lazyLogger.name);
    }
}
