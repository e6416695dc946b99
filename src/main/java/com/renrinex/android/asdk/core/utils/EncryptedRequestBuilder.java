/*
 * Wraps a JSON string into a request object. An eight-byte timestamp is prepended to the UTF-8
 * text, and NetCore turns that buffer and a fresh random IV into the value string. The method, the
 * Base64 IV and the value are returned together.
 */
package com.renrinex.android.asdk.core.utils;

import android.util.Base64;

import com.renrinex.android.asdk.core.NetCore;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加密请求数据的通用构造工具类
 */

public final class EncryptedRequestBuilder {
    public static JSONObject buildEncryptedRequest(String json, String method) throws JSONException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        long seconds = System.currentTimeMillis() / 1000L;
        byte[] bytes = new byte[8];

        // Writes the seconds big-endian: byte 0 takes bits 56-63 and byte 7 the lowest, so 258
        // seconds ends in 0x01 0x02.
        for(int i = 0; i < 8; ++i) {
            bytes[i] = (byte)(seconds >> 8 * (7 - i));
        }

        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        byte[] result = Arrays.copyOf(bytes, bytes.length + data.length);
        System.arraycopy(data, 0, result, bytes.length, data.length);
        // Only the exact method name init_asdk uses the init routine; every other name goes to the
        // regular one.
        String encryptedValue = "init_asdk".equals(method) ? NetCore.INSTANCE.getInitGZipRequestString(result, iv) : NetCore.INSTANCE.getGZipRequestString(result, iv);

        JSONObject pending = new JSONObject();
        pending.put("method", method);
        pending.put("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
        pending.put("value", encryptedValue);
        return pending;
    }
}
