/*
 * Immutable bundle of profile strings: a duid, a distributorP12 value with its password, a device
 * profile, a privilege level, a distributor expiry and an issued-at value. No argument is
 * null-checked. equals compares each field with Checks.equal, and hashing and the text form walk
 * the same seven fields in constructor order.
 */
package app.device;

import runtime.Checks;
import runtime.DataClassSupport;

public final class WgtProfile {
    public final String deviceProfile;
    public final String distributorExpiresAt;
    public final String distributorP12;
    public final String duid;
    public final String issuedAt;
    public final String password;
    public final String privilegeLevel;

    public WgtProfile(String duid, String distributorP12, String password, String deviceProfile, String privilegeLevel, String distributorExpiresAt, String issuedAt) {
        this.duid = duid;
        this.distributorP12 = distributorP12;
        this.password = password;
        this.deviceProfile = deviceProfile;
        this.privilegeLevel = privilegeLevel;
        this.distributorExpiresAt = distributorExpiresAt;
        this.issuedAt = issuedAt;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WgtProfile)) {
            return false;
        }
        WgtProfile wgtProfile = (WgtProfile) obj;
        // A difference in any single field, issuedAt included, makes two profiles unequal.
        return Checks.equal(this.duid, wgtProfile.duid) && Checks.equal(this.distributorP12, wgtProfile.distributorP12) && Checks.equal(this.password, wgtProfile.password) && Checks.equal(this.deviceProfile, wgtProfile.deviceProfile) && Checks.equal(this.privilegeLevel, wgtProfile.privilegeLevel) && Checks.equal(this.distributorExpiresAt, wgtProfile.distributorExpiresAt) && Checks.equal(this.issuedAt, wgtProfile.issuedAt);
    }

    public final int hashCode() {
        // Starts from duid.hashCode()*31 and ends by adding issuedAt.hashCode() unmultiplied, so
        // duid and issuedAt are dereferenced directly and must be non-null when hashing; the five
        // middle fields go through hashStep.
        return this.issuedAt.hashCode() + DataClassSupport.hashStep(this.distributorExpiresAt, DataClassSupport.hashStep(this.privilegeLevel, DataClassSupport.hashStep(this.deviceProfile, DataClassSupport.hashStep(this.password, DataClassSupport.hashStep(this.distributorP12, this.duid.hashCode() * 31, 31), 31), 31), 31), 31);
    }

    public final String toString() {
        // Each field, password and distributorP12 included, is written out in full, in constructor
        // order.
        StringBuilder sb = new StringBuilder("TvProfile(duid=");
        sb.append(this.duid);
        sb.append(", distributorP12=");
        sb.append(this.distributorP12);
        sb.append(", password=");
        sb.append(this.password);
        sb.append(", deviceProfile=");
        sb.append(this.deviceProfile);
        sb.append(", privilegeLevel=");
        sb.append(this.privilegeLevel);
        sb.append(", distributorExpiresAt=");
        sb.append(this.distributorExpiresAt);
        sb.append(", issuedAt=");
        return DataClassSupport.finishToString(sb, this.issuedAt, ")");
    }
}
