package sdb;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReferenceImpl;
import runtime.Checks;

import text.Strings;

/**
 * Wraps Strings.trim as a one-argument function object, with TRIM as the shared instance. invoke
 * casts its argument to String, so any other argument type fails with a ClassCastException before
 * trimming.
 */
public final class TrimString extends FunctionReferenceImpl implements Function1 {
    public static final TrimString TRIM = new TrimString(1, Strings.class, "trim", "trim(Ljava/lang/String;)Ljava/lang/String;", 1);

    public TrimString(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object value) {
        String text = (String) value;
        Checks.checkParameter("p0", text);
        return Strings.trim(text).toString();
    }
}
