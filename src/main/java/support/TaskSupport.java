package support;

/**
 * Stand-in for the base class of app.ui.AppScheduler, which also carries
 * kotlin.ResultKt.createFailure as wrapFailure (called by MainClickListener).
 */
public class TaskSupport {
    public static Object wrapFailure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }
}
