/*
 * Immutable InstallResult that carries only a TvDevice; two instances are equal exactly when their
 * devices are equal.
 */
package app.device;

import runtime.Checks;

public final class ReplacementRequired implements InstallResult {
    public final TvDevice device;

    public ReplacementRequired(TvDevice device) {
        this.device = device;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReplacementRequired)) {
            return false;
        }
        return Checks.equal(this.device, ((ReplacementRequired) obj).device);
    }

    public final int hashCode() {
        // Uses the device hash directly, matching equals, which compares nothing else.
        return this.device.hashCode();
    }

    public final String toString() {
        return "ReplacementRequired(device=" + this.device + ")";
    }
}
