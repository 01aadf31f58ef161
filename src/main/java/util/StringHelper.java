package util;

/** Outlined string concatenation of the codecs: the prefix followed by the exception's message. */
public final class StringHelper {
    private StringHelper() {
    }

    public static String appendMessage(Throwable x, StringBuilder prefix) {
        return prefix.append(x.getMessage()).toString();
    }
}
