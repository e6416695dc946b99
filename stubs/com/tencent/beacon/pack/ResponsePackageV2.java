/*
 * Stand-in for the Beacon SDK's upload reply (Tencent Beacon, not served by any registry): the
 * result code and the server's time.
 */
package com.tencent.beacon.pack;

public final class ResponsePackageV2 {
    public int result;
    public long serverTime;

    public void writeTo(b out) {
        out.writeInt(result);
        out.writeLong(serverTime);
    }

    public void readFrom(a_2 in) {
        result = in.readInt();
        serverTime = in.readLong();
    }
}
