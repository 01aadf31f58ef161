/*
 * Holds one decoded protocol message: a command code, two integer arguments and the payload, built
 * by readPacket only after the header and the checksum check out. The payload array is stored as
 * given, not copied, so later changes to it show through the packet and its hash.
 */
package sdb;

import java.util.Arrays;

import runtime.Checks;

public final class SdbPacket {
    public final int command;
    public final int arg1;
    public final int arg2;
    public final byte[] data;

    public SdbPacket(int command, int arg1, int arg2, byte[] data) {
        Checks.checkParameter("data", data);
        this.command = command;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.data = data;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SdbPacket)) return false;
        SdbPacket packet = (SdbPacket) obj;
        return this.command == packet.command 
                && this.arg1 == packet.arg1 
                && this.arg2 == packet.arg2 
                && Checks.areEqual(this.data, packet.data);
    }

    @Override
    public final int hashCode() {
        int hashCode = Integer.hashCode(this.command);
        // Folds the fields in the order command, arg1, arg2, data, multiplying by 31 at each step;
        // Arrays.hashCode hashes the array's contents, not its identity.
        return Arrays.hashCode(this.data) + ((Integer.hashCode(this.arg2) + ((Integer.hashCode(this.arg1) + (hashCode * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        String arrays = Arrays.toString(this.data);
        return "Packet(command=" + this.command + ", arg1=" + this.arg1 + ", arg2=" + this.arg2 + ", data=" + arrays + ")";
    }
}
