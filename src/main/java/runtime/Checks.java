package runtime;

import androidx.core.util.Preconditions;

import kotlin.jvm.internal.Intrinsics;

/**
 * Stand-in for Kotlin's null checks (kotlin.jvm.internal.Intrinsics) and AndroidX's argument checks
 * (androidx.core.util.Preconditions), which the first commit called under four names
 * (runtime, util, intrinsics and app.checks Checks), most with the name before the value.
 */
public final class Checks {
    public static void checkParameter(String name, Object value) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void requireParameter(String name, Object value) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkNotNull(String name, Object value) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkExpression(String expression, Object value) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void requireValue(String expression, Object value) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkNotNull(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static boolean equal(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void throwUninitialized(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    public static void checkArgument(String message, boolean condition) {
        Preconditions.checkArgument(condition, message);
    }

    public static void checkNonNegative(int value) {
        Preconditions.checkArgumentNonnegative(value);
    }
}
