package results;

/** Stand-in for kotlin.ResultKt.createFailure under the name SdbConnection calls. */
public final class Results {
    public static Object failure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }
}
