/*
 * Stand-in for the Beacon SDK's event record (Tencent Beacon, not served by any registry): one
 * event with its code, parameters, time and source address.
 */
package com.tencent.beacon.pack;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EventRecordV2 {
    public String eventCode = "";
    public String srcIp = "";
    public long eventTime;
    public Map<String, String> params = new LinkedHashMap<>();

    public void writeTo(b out) {
        out.writeString(eventCode);
        out.writeString(srcIp);
        out.writeLong(eventTime);
        out.writeStringMap(params);
    }

    public void readFrom(a_2 in) {
        eventCode = in.readString();
        srcIp = in.readString();
        eventTime = in.readLong();
        params = in.readStringMap();
    }
}
