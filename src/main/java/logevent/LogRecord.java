/*
 * Captures one logger call as fixed data: the level, the logger and its name, the message, and any
 * throwable. The constructor stores each value once, without checks.
 */
package logevent;

import logapi.Logger;

/** Stand-in for slf4j's SubstituteLoggingEvent: one recorded logger call. */
public final class LogRecord {
    public final String level;
    public final Logger logger;
    public final String loggerName;
    public final String message;
    public final Throwable throwable;

    public LogRecord(String level, Logger logger, String loggerName, String message, Throwable throwable) {
        this.level = level;
        this.logger = logger;
        this.loggerName = loggerName;
        this.message = message;
        this.throwable = throwable;
    }
}
