package results;

/**
 * Stand-in for kotlin.ResultKt, which is final there while app.collections.SequenceBase extends
 * this one; both calls go to the real class.
 */
public class ResultKt {
    public static Object createFailure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }

    public static void throwOnFailure(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }
}
