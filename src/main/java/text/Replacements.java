package text;

import kotlin.text.StringsKt;

/** Stand-in for kotlin.text.StringsKt.replace(String, String, String) with ignoreCase false. */
public class Replacements {
    public static String replace(String text, String oldValue, String newValue) {
        return StringsKt.replace(text, oldValue, newValue, false);
    }
}
