package runtime;

/** Small helpers that the data classes' hashCode and toString call. */
public final class DataClassSupport {
    // One step of a 31-chain: (hash + s's hash, 0 for null) * multiplier.
    public static int hashStep(String s, int hash, int multiplier) {
        return (hash + (s == null ? 0 : s.hashCode())) * multiplier;
    }

    // Appends the last value and the closing text, and returns the whole string.
    public static String finishToString(StringBuilder sb, String value, String end) {
        sb.append(value);
        sb.append(end);
        return sb.toString();
    }
}
