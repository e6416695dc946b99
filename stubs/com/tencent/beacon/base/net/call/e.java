/*
 * Stand-in for the Beacon SDK's plain HTTP request under its obfuscated name (Tencent Beacon, not
 * served by any registry): a URL, headers and a body.
 */
package com.tencent.beacon.base.net.call;

import java.util.LinkedHashMap;
import java.util.Map;

public final class e {
    public final String url;
    public final Map<String, String> headers = new LinkedHashMap<>();
    public final byte[] body;

    public e(String url, Map<String, String> headers, byte[] body) {
        this.url = url;
        if (headers != null) {
            this.headers.putAll(headers);
        }
        this.body = body;
    }
}
