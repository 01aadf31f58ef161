/*
 * Immutable record of a TV device: its ip and three readiness flags (ready, sdbOpen, apiOpen),
 * then local ip, name, model, os, platform version, developer-mode details, a host-ip match flag
 * and a setup issue text. Only ip and name are required. withPlatformVersion derives a copy that
 * differs in one field, and equals, hashCode and toString each cover the same thirteen fields in
 * constructor order.
 */
package app.device;

import runtime.Checks;
import runtime.DataClassSupport;

public final class TvDevice {
    public final boolean apiOpen;
    /**
     * developerMode and hostIpMatches are Boolean rather than boolean, so null is a third state
     * distinct from false and hashes as 0.
     */
    public final Boolean developerMode;
    public final String developerIp;
    public final String ip;
    public final Boolean hostIpMatches;
    public final String localIp;
    public final String model;
    public final String name;
    public final String os;
    public final String platformVersion;
    public final boolean ready;
    public final boolean sdbOpen;
    public final String setupIssue;

    public TvDevice(String ip, boolean ready, boolean sdbOpen, boolean apiOpen, String localIp, String name, String model, String os, String platformVersion, Boolean developerMode, String developerIp, Boolean hostIpMatches, String setupIssue) {
        // ip and name are the only arguments checked; hashCode relies on this by calling
        // ip.hashCode() without a null test.
        Checks.checkNotNull("ip", ip);
        Checks.checkNotNull("name", name);
        this.ip = ip;
        this.ready = ready;
        this.sdbOpen = sdbOpen;
        this.apiOpen = apiOpen;
        this.localIp = localIp;
        this.name = name;
        this.model = model;
        this.os = os;
        this.platformVersion = platformVersion;
        this.developerMode = developerMode;
        this.developerIp = developerIp;
        this.hostIpMatches = hostIpMatches;
        this.setupIssue = setupIssue;
    }

    /**
     * Builds a new instance with every field of device except platformVersion, which takes the
     * argument (null allowed); the original is left unchanged. The repeated ip and name checks
     * pass for any instance built by the constructor.
     */
    public static TvDevice withPlatformVersion(TvDevice device, String platformVersion) {
        String ip = device.ip;
        Checks.checkNotNull("ip", ip);
        String name = device.name;
        Checks.checkNotNull("name", name);
        return new TvDevice(ip, device.ready, device.sdbOpen, device.apiOpen, device.localIp, name, device.model, device.os, platformVersion, device.developerMode, device.developerIp, device.hostIpMatches, device.setupIssue);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TvDevice)) {
            return false;
        }
        TvDevice tvDevice = (TvDevice) obj;
        return Checks.equal(this.ip, tvDevice.ip) && this.ready == tvDevice.ready && this.sdbOpen == tvDevice.sdbOpen && this.apiOpen == tvDevice.apiOpen && Checks.equal(this.localIp, tvDevice.localIp) && Checks.equal(this.name, tvDevice.name) && Checks.equal(this.model, tvDevice.model) && Checks.equal(this.os, tvDevice.os) && Checks.equal(this.platformVersion, tvDevice.platformVersion) && Checks.equal(this.developerMode, tvDevice.developerMode) && Checks.equal(this.developerIp, tvDevice.developerIp) && Checks.equal(this.hostIpMatches, tvDevice.hostIpMatches) && Checks.equal(this.setupIssue, tvDevice.setupIssue);
    }

    public final int hashCode() {
        // Seeds the chain with ip, then adds ready, sdbOpen and apiOpen, multiplying by 31 at each
        // step; Boolean.hashCode gives 1231 for true and 1237 for false, so flipping ready alone
        // changes its term by 6 before the later multiplications.
        int hash1 = (Boolean.hashCode(this.apiOpen) + ((Boolean.hashCode(this.sdbOpen) + ((Boolean.hashCode(this.ready) + (this.ip.hashCode() * 31)) * 31)) * 31)) * 31;
        String localIp = this.localIp;
        // Nullable fields contribute 0 when absent, mirroring the per-field comparisons in equals
        // so equal devices hash alike.
        int withName = DataClassSupport.hashStep(this.name, (hash1 + (localIp == null ? 0 : localIp.hashCode())) * 31, 31);
        String model = this.model;
        int hash2 = (withName + (model == null ? 0 : model.hashCode())) * 31;
        String os = this.os;
        int hash3 = (hash2 + (os == null ? 0 : os.hashCode())) * 31;
        String platformVersion = this.platformVersion;
        int hash4 = (hash3 + (platformVersion == null ? 0 : platformVersion.hashCode())) * 31;
        Boolean developerMode = this.developerMode;
        int hash5 = (hash4 + (developerMode == null ? 0 : developerMode.hashCode())) * 31;
        String developerIp = this.developerIp;
        int hash6 = (hash5 + (developerIp == null ? 0 : developerIp.hashCode())) * 31;
        Boolean hostIpMatches = this.hostIpMatches;
        int hash7 = (hash6 + (hostIpMatches == null ? 0 : hostIpMatches.hashCode())) * 31;
        String setupIssue = this.setupIssue;
        // setupIssue, the last field, is added without a trailing *31, which ends the chain.
        return hash7 + (setupIssue != null ? setupIssue.hashCode() : 0);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("TvDevice(ip=");
        sb.append(this.ip);
        sb.append(", ready=");
        sb.append(this.ready);
        sb.append(", sdbOpen=");
        sb.append(this.sdbOpen);
        sb.append(", apiOpen=");
        sb.append(this.apiOpen);
        sb.append(", localIp=");
        sb.append(this.localIp);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", model=");
        sb.append(this.model);
        sb.append(", os=");
        sb.append(this.os);
        sb.append(", platformVersion=");
        sb.append(this.platformVersion);
        sb.append(", developerMode=");
        sb.append(this.developerMode);
        sb.append(", developerIp=");
        sb.append(this.developerIp);
        sb.append(", hostIpMatches=");
        sb.append(this.hostIpMatches);
        sb.append(", setupIssue=");
        // Every field is printed by name in constructor order, so the text changes whenever a
        // field is added or reordered.
        return DataClassSupport.finishToString(sb, this.setupIssue, ")");
    }
}
