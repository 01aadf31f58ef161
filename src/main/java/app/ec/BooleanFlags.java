package app.ec;

/**
 * Precomputation info holding three boolean flags.
 */
public final class BooleanFlags implements PrecomputeInfo {

    /**
     * These are plain fields with no volatile or locking.
     */
    public boolean active;

    public boolean pending;

    public boolean cancelled;
}
