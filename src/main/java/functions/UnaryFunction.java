package functions;

import kotlin.jvm.functions.Function1;

/** Stand-in for kotlin.jvm.functions.Function1 under the name the first commit uses. */
public interface UnaryFunction extends Function1 {
}
