package text;

import kotlin.text.StringsKt;

/** Stand-in for kotlin.text.StringsKt.toIntOrNull. */
public final class StringNumbers {
    public static Integer toIntOrNull(String text) {
        return StringsKt.toIntOrNull(text);
    }
}
