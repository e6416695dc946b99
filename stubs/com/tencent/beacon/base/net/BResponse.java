/*
 * Stand-in for the Beacon SDK's HTTP response (Tencent Beacon, not served by any registry): status,
 * headers and a body the adapter may replace.
 */
package com.tencent.beacon.base.net;

import java.util.List;
import java.util.Map;

public final class BResponse {
    public final Map<String, List<String>> headers;
    public final int code;
    public final String msg;
    public byte[] body;

    public BResponse(Map<String, List<String>> headers, int code, String msg, byte[] body) {
        this.headers = headers;
        this.code = code;
        this.msg = msg;
        this.body = body;
    }

    @Override
    public String toString() {
        return "BResponse{code=" + code + ", msg=" + msg + ", body=" + (body == null ? 0 : body.length) + " bytes}";
    }
}
