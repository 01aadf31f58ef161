package functions;

/**
 * Stand-in for kotlin.jvm.functions.Function2 with its type arguments fixed, so a Java class can
 * implement it next to the stdlib's generic SuspendLambda.
 */
public interface Function2 extends kotlin.jvm.functions.Function2<Object, Object, Object> {
}
