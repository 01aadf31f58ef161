package resources;

import java.io.Closeable;

import kotlin.io.CloseableKt;

/** Stand-in for kotlin.io.CloseableKt.closeFinally (the close at the end of Kotlin's use {}). */
public final class Closeables {
    public static void closeFinally(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}
