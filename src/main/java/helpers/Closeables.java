package helpers;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Stand-in for kotlin.collections.CollectionsKt.listOf(element), a one-element list. */
public final class Closeables {
    public static <T> List<T> listOf(T element) {
        return CollectionsKt.listOf(element);
    }
}
