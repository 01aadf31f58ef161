package providers;

/**
 * Stand-in for the renamed provider that MappingFunction kind 5 reads. The first commit shows only
 * DEFAULT and get() and nothing that gives it a value, so it provides null.
 */
public final class ValueProvider {
    public static final ValueProvider DEFAULT = new ValueProvider();

    public Object get() {
        return null;
    }
}
