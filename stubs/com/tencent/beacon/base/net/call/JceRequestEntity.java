/*
 * Stand-in for the Beacon SDK's upload request (Tencent Beacon, not served by any registry): the
 * headers and the packed, compressed event batch.
 */
package com.tencent.beacon.base.net.call;

import java.util.LinkedHashMap;
import java.util.Map;

public final class JceRequestEntity {
    private final Map<String, String> header = new LinkedHashMap<>();
    private final byte[] content;

    public JceRequestEntity(Map<String, String> header, byte[] content) {
        if (header != null) {
            this.header.putAll(header);
        }
        this.content = content;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public byte[] getContent() {
        return content;
    }
}
