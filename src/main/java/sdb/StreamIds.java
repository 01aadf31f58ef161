/*
 * Pairs the two ids of one open stream: local is the id this side chose in openStream, remote is
 * the id the TV sent back in its OKAY. Every WRTE and OKAY on the stream sends local first, then
 * remote.
 */
package sdb;

public final class StreamIds {
    public final int local;
    public final int remote;

    public StreamIds(int local, int remote) {
        this.local = local;
        this.remote = remote;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof StreamIds)) return false;
        StreamIds ids = (StreamIds) obj;
        return this.local == ids.local && this.remote == ids.remote;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.remote) + (Integer.hashCode(this.local) * 31);
    }

    @Override
    public final String toString() {
        return "StreamIds(local=" + this.local + ", remote=" + this.remote + ")";
    }
}
