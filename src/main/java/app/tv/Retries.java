package app.tv;

import java.io.IOException;

import app.flow.MappingFunction;

public final class Retries {
    private Retries() {
    }

    /**
     * An SDB failure is worth another try when a network error lies anywhere in its cause chain;
     * what the TV answered (a refusal, a wrong id) is not.
     */
    public static boolean shouldRetry(Throwable error) {
        MappingFunction cause = new MappingFunction(2);
        for (Throwable t = error; t != null; t = (Throwable) cause.invoke(t)) {
            if (t instanceof IOException) {
                return true;
            }
        }
        return false;
    }
}
