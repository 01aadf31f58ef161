/*
 * Immutable InstallResult pairing a TvDevice with an output string; equality and hashing cover
 * both fields, so two results match only when device and output both match.
 */
package app.device;

import runtime.Checks;

public final class Installed implements InstallResult {
    public final TvDevice device;
    public final String output;

    public Installed(TvDevice device, String output) {
        this.device = device;
        this.output = output;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Installed)) {
            return false;
        }
        Installed installed = (Installed) obj;
        return Checks.equal(this.device, installed.device) && Checks.equal(this.output, installed.output);
    }

    public final int hashCode() {
        // Computed as device.hashCode()*31 + output.hashCode(), in the same field order that
        // equals checks.
        return this.output.hashCode() + (this.device.hashCode() * 31);
    }

    public final String toString() {
        return "Installed(device=" + this.device + ", output=" + this.output + ")";
    }
}
