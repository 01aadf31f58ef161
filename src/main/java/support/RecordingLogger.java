package support;

import java.io.IOException;
import java.util.Queue;

import logapi.Logger;
import logevent.LogRecord;

/**
 * Stand-in for slf4j's EventRecordingLogger: adds every call as a LogRecord to the shared queue,
 * naming logger and name as its source. The kind is not used.
 */
public final class RecordingLogger implements Logger {
    public Logger logger;
    public String name;
    public Queue queue;

    public RecordingLogger(int kind) {
    }

    private void record(String level, String message, Throwable throwable) {
        queue.add(new LogRecord(level, logger, name, message, throwable));
    }

    @Override
    public void debug(String message) {
        record("DEBUG", message, null);
    }

    @Override
    public void error(Exception exception, String message) {
        record("ERROR", message, exception);
    }

    @Override
    public void flush() {
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void info(String message) {
        record("INFO", message, null);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void ioError(String message, IOException exception) {
        record("ERROR", message, exception);
    }

    @Override
    public void log(String first, String second, String third) {
        record("INFO", first + " " + second + " " + third, null);
    }

    @Override
    public void trace(String message) {
        record("TRACE", message, null);
    }

    @Override
    public void warn(Exception exception, String message) {
        record("WARN", message, exception);
    }
}
