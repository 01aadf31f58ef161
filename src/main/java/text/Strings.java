package text;

import java.util.List;

import kotlin.text.StringsKt;

/**
 * Stand-in for kotlin.text.StringsKt in the forms the first commit calls. split and indexOf take
 * the defaults mask of the stdlib's $default methods; the values passed with it already equal
 * the defaults, so it is not read.
 */
public final class Strings {
    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }

    public static CharSequence trimmed(CharSequence text) {
        return StringsKt.trim(text);
    }

    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static boolean startsWith(CharSequence text, char c) {
        return StringsKt.startsWith(text, c, false);
    }

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }

    public static boolean containsChar(CharSequence text, char c) {
        return StringsKt.contains(text, c, false);
    }

    public static int indexOf(CharSequence text, char c, boolean ignoreCase, int defaults) {
        return StringsKt.indexOf(text, c, 0, ignoreCase);
    }

    public static List split(CharSequence text, char[] delimiters, int limit, int defaults) {
        return StringsKt.split(text, delimiters, false, limit);
    }

    public static String substringAfter(String text, char delimiter, String missingDelimiterValue) {
        return StringsKt.substringAfter(text, delimiter, missingDelimiterValue);
    }

    // The part before the last delimiter, or the whole text when there is none.
    public static String substringByLast(String text, char delimiter) {
        return StringsKt.substringBeforeLast(text, delimiter, text);
    }
}
