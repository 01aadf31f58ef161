package app.ec;

import org.bouncycastle.math.ec.PreCompInfo;

/**
 * Precomputation info holding three boolean flags.
 */
public final class BooleanFlags implements PreCompInfo {

    /**
     * These are plain fields with no volatile or locking.
     */
    public boolean active;

    public boolean pending;

    public boolean cancelled;
}
