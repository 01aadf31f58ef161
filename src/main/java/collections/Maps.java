package collections;

import java.util.Map;

import kotlin.collections.MapsKt;

/** Stand-in for kotlin.collections.MapsKt.toMap (a list of kotlin.Pair to a map). */
public final class Maps {
    public static Map toMap(Iterable pairs) {
        return MapsKt.toMap(pairs);
    }
}
