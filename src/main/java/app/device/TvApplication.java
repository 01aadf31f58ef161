/*
 * Immutable description of a TV application: id, package id, name, version, type, a nullable
 * removable flag and whether it can be uninstalled. Value equality covers all seven fields, while
 * hashing and the text form also fold in a constant canLaunch value that has no backing field.
 */
package app.device;

import runtime.Checks;
import runtime.DataClassSupport;

public final class TvApplication {
    public final boolean canUninstall;
    public final String id;
    public final String name;
    public final String packageId;
    public final Boolean removable;
    public final String type;
    public final String version;

    /**
     * Nothing is null-checked, but equals and hashCode dereference id and name, so those two must
     * be non-null; the other four object fields may be null.
     */
    public TvApplication(String id, String packageId, String name, String version, String type, Boolean removable, boolean canUninstall) {
        this.id = id;
        this.packageId = packageId;
        this.name = name;
        this.version = version;
        this.type = type;
        this.removable = removable;
        this.canUninstall = canUninstall;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TvApplication)) {
            return false;
        }
        TvApplication tvApplication = (TvApplication) obj;
        return this.id.equals(tvApplication.id) && Checks.equal(this.packageId, tvApplication.packageId) && this.name.equals(tvApplication.name) && Checks.equal(this.version, tvApplication.version) && Checks.equal(this.type, tvApplication.type) && Checks.equal(this.removable, tvApplication.removable) && this.canUninstall == tvApplication.canUninstall;
    }

    public final int hashCode() {
        int hash1 = this.id.hashCode() * 31;
        String packageId = this.packageId;
        // Nullable fields are folded in as 0 when absent, so a null packageId and one whose hash
        // is 0 give the same hash, which the equals contract allows.
        int withName = DataClassSupport.hashStep(this.name, (hash1 + (packageId == null ? 0 : packageId.hashCode())) * 31, 31);
        String version = this.version;
        int hash2 = (withName + (version == null ? 0 : version.hashCode())) * 31;
        String type = this.type;
        int hash3 = (hash2 + (type == null ? 0 : type.hashCode())) * 31;
        Boolean removable = this.removable;
        // canLaunch is always true and hashed as such
        return Boolean.hashCode(this.canUninstall) + ((Boolean.hashCode(true) + ((hash3 + (removable != null ? removable.hashCode() : 0)) * 31)) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("TvApplication(id=");
        sb.append(this.id);
        sb.append(", packageId=");
        sb.append(this.packageId);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", version=");
        sb.append(this.version);
        sb.append(", type=");
        sb.append(this.type);
        sb.append(", removable=");
        sb.append(this.removable);
        // canLaunch is written as fixed text and never compared in equals, which stays consistent
        // because it cannot differ between instances.
        sb.append(", canLaunch=true, canUninstall=");
        sb.append(this.canUninstall);
        sb.append(")");
        return sb.toString();
    }
}
