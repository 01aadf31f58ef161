package logapi;

import java.io.IOException;

/** Stand-in for the logger interface (a reduced, renamed slf4j Logger) that LazyLogger and NopLogger implement. */
public interface Logger {
    void debug(String message);

    void error(Exception exception, String message);

    void flush();

    String getName();

    void info(String message);

    boolean isEnabled();

    void ioError(String message, IOException exception);

    void log(String first, String second, String third);

    void trace(String message);

    void warn(Exception exception, String message);
}
