/*
 * Immutable InstallResult pairing a TvDevice with a duid string, with value equality over both, so
 * equal results can serve as map keys or be deduplicated.
 */
package app.device;

import runtime.Checks;

public final class OAuthRequired implements InstallResult {
    public final TvDevice device;
    public final String duid;

    public OAuthRequired(TvDevice device, String duid) {
        this.device = device;
        this.duid = duid;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OAuthRequired)) {
            return false;
        }
        OAuthRequired oAuthRequired = (OAuthRequired) obj;
        return Checks.equal(this.device, oAuthRequired.device) && Checks.equal(this.duid, oAuthRequired.duid);
    }

    public final int hashCode() {
        // Computed as device.hashCode()*31 + duid.hashCode(); both fields are dereferenced, so
        // neither may be null when hashing.
        return this.duid.hashCode() + (this.device.hashCode() * 31);
    }

    public final String toString() {
        return "OAuthRequired(device=" + this.device + ", duid=" + this.duid + ")";
    }
}
