/*
 * Immutable metadata for a file: its path, widget, application and package ids, version and
 * required version, a SHA-256 digest and size, author certificate and public key digests, a source
 * label and an update warning. copy derives a variant that can swap in a new file and update
 * warning while keeping everything else. equals, hashCode and toString span all twelve fields in
 * constructor order.
 */
package app.device;

import java.io.File;
import runtime.Checks;
import runtime.DataClassSupport;

public final class WgtInfo {
    public final String applicationId;
    public final String authorCertificateSha256;
    public final String authorPublicKeySha256;
    public final File file;
    public final String packageId;
    public final String requiredVersion;
    public final String sha256;
    public final long size;
    public final String source;
    public final String updateWarning;
    public final String version;
    public final String widgetId;

    /**
     * widgetId, applicationId, packageId and sha256 must be non-null; file is not checked here,
     * though hashCode dereferences it and copy rejects a null one.
     */
    public WgtInfo(File file, String widgetId, String applicationId, String packageId, String version, String requiredVersion, String sha256, long size, String authorCertificateSha256, String authorPublicKeySha256, String source, String updateWarning) {
        Checks.checkNotNull("widgetId", widgetId);
        Checks.checkNotNull("applicationId", applicationId);
        Checks.checkNotNull("packageId", packageId);
        Checks.checkNotNull("sha256", sha256);
        this.file = file;
        this.widgetId = widgetId;
        this.applicationId = applicationId;
        this.packageId = packageId;
        this.version = version;
        this.requiredVersion = requiredVersion;
        this.sha256 = sha256;
        this.size = size;
        this.authorCertificateSha256 = authorCertificateSha256;
        this.authorPublicKeySha256 = authorPublicKeySha256;
        this.source = source;
        this.updateWarning = updateWarning;
    }

    // A set bit in mask keeps the value of info instead of the given argument
    public static WgtInfo copy(WgtInfo info, File file, String updateWarning, int mask) {
        // Bit value 1 governs file and bit value 2048 (1<<11) governs updateWarning, matching
        // their places as the first and twelfth constructor parameters; e.g. mask 2048 takes the
        // new file but keeps info's warning, and mask 0 takes both arguments.
        File newFile = (mask & 1) != 0 ? info.file : file;
        // Every other field is copied from info whatever the mask, so copy cannot change them.
        String version = info.version;
        String authorCertificateSha256 = info.authorCertificateSha256;
        String authorPublicKeySha256 = info.authorPublicKeySha256;
        String source = info.source;
        String newUpdateWarning = (mask & 2048) != 0 ? info.updateWarning : updateWarning;
        // The check applies to the chosen file, so a null file argument passes when bit 1 keeps a
        // non-null info.file.
        Checks.checkNotNull("file", newFile);
        // These checks repeat the constructor's own guarantees for widgetId, applicationId,
        // packageId and sha256.
        String widgetId = info.widgetId;
        Checks.checkNotNull("widgetId", widgetId);
        String applicationId = info.applicationId;
        Checks.checkNotNull("applicationId", applicationId);
        String packageId = info.packageId;
        Checks.checkNotNull("packageId", packageId);
        String sha256 = info.sha256;
        Checks.checkNotNull("sha256", sha256);
        return new WgtInfo(newFile, widgetId, applicationId, packageId, version, info.requiredVersion, sha256, info.size, authorCertificateSha256, authorPublicKeySha256, source, newUpdateWarning);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WgtInfo)) {
            return false;
        }
        WgtInfo wgtInfo = (WgtInfo) obj;
        return Checks.equal(this.file, wgtInfo.file) && Checks.equal(this.widgetId, wgtInfo.widgetId) && Checks.equal(this.applicationId, wgtInfo.applicationId) && Checks.equal(this.packageId, wgtInfo.packageId) && Checks.equal(this.version, wgtInfo.version) && Checks.equal(this.requiredVersion, wgtInfo.requiredVersion) && Checks.equal(this.sha256, wgtInfo.sha256) && this.size == wgtInfo.size && Checks.equal(this.authorCertificateSha256, wgtInfo.authorCertificateSha256) && Checks.equal(this.authorPublicKeySha256, wgtInfo.authorPublicKeySha256) && Checks.equal(this.source, wgtInfo.source) && Checks.equal(this.updateWarning, wgtInfo.updateWarning);
    }

    public final int hashCode() {
        // Chains file, widgetId, applicationId, packageId and version with multiplier 31, starting
        // from file.hashCode()*31.
        int hash1 = DataClassSupport.hashStep(this.version, DataClassSupport.hashStep(this.packageId, DataClassSupport.hashStep(this.applicationId, DataClassSupport.hashStep(this.widgetId, this.file.hashCode() * 31, 31), 31), 31), 31);
        String requiredVersion = this.requiredVersion;
        // Continues with requiredVersion (0 when null) and sha256, then size through
        // Long.hashCode, which XORs the high and low 32 bits, so size 4096 contributes 4096; the
        // two author digests and source follow.
        int hash2 = DataClassSupport.hashStep(this.source, DataClassSupport.hashStep(this.authorPublicKeySha256, DataClassSupport.hashStep(this.authorCertificateSha256, (Long.hashCode(this.size) + DataClassSupport.hashStep(this.sha256, (hash1 + (requiredVersion == null ? 0 : requiredVersion.hashCode())) * 31, 31)) * 31, 31), 31), 31);
        String updateWarning = this.updateWarning;
        // updateWarning closes the chain unmultiplied and contributes 0 when null.
        return hash2 + (updateWarning != null ? updateWarning.hashCode() : 0);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("WgtInfo(file=");
        sb.append(this.file);
        sb.append(", widgetId=");
        sb.append(this.widgetId);
        sb.append(", applicationId=");
        sb.append(this.applicationId);
        sb.append(", packageId=");
        sb.append(this.packageId);
        sb.append(", version=");
        sb.append(this.version);
        sb.append(", requiredVersion=");
        sb.append(this.requiredVersion);
        sb.append(", sha256=");
        sb.append(this.sha256);
        sb.append(", size=");
        sb.append(this.size);
        sb.append(", authorCertificateSha256=");
        sb.append(this.authorCertificateSha256);
        sb.append(", authorPublicKeySha256=");
        sb.append(this.authorPublicKeySha256);
        sb.append(", source=");
        sb.append(this.source);
        sb.append(", updateWarning=");
        sb.append(this.updateWarning);
        // All twelve fields are printed, the File through its own toString.
        sb.append(")");
        return sb.toString();
    }
}
