package collections;

import kotlin.collections.ArraysKt;

/** Stand-in for kotlin.collections.ArraysKt.copyOfRange on byte arrays. */
public final class ArrayUtils {
    public static byte[] copyOfRange(byte[] array, int fromIndex, int toIndex) {
        return ArraysKt.copyOfRange(array, fromIndex, toIndex);
    }
}
