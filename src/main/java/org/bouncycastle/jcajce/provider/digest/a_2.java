package org.bouncycastle.jcajce.provider.digest;

import java.util.Objects;

/** Small outlined helpers that equals, hashCode, toString and SdbConnection call; no library counterpart. */
public final class a_2 {
    // One step of a 31-chain: (hash + s's hash, 0 for null) * multiplier.
    public static int c(String s, int hash, int multiplier) {
        return (hash + (s == null ? 0 : s.hashCode())) * multiplier;
    }

    public static String e(String first, String second) {
        return first + second;
    }

    // Appends the last value and the closing text, and returns the whole string.
    public static String h(StringBuilder sb, String value, String end) {
        sb.append(value);
        sb.append(end);
        return sb.toString();
    }

    // Null check on an argument.
    public static void m(Object value) {
        Objects.requireNonNull(value);
    }

    public static String q(String first, String second) {
        return first + second;
    }
}
