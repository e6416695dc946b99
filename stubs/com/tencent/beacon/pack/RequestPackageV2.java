/*
 * Stand-in for the Beacon SDK's upload package (Tencent Beacon, not served by any registry): a
 * batch of event records.
 */
package com.tencent.beacon.pack;

import java.util.ArrayList;

public final class RequestPackageV2 {
    public ArrayList<EventRecordV2> events = new ArrayList<>();

    public void writeTo(b out) {
        out.writeInt(events.size());
        for (EventRecordV2 event : events) {
            event.writeTo(out);
        }
    }

    public void readFrom(a_2 in) {
        int size = in.readInt();
        ArrayList<EventRecordV2> read = new ArrayList<>(Math.max(0, size));
        for (int i = 0; i < size; i++) {
            EventRecordV2 event = new EventRecordV2();
            event.readFrom(in);
            read.add(event);
        }
        events = read;
    }
}
