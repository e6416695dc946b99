/*
 * Stand-in for the Beacon SDK's pack input stream under its obfuscated name (Tencent Beacon, not
 * served by any registry): reads the fields b wrote, in the same order.
 */
package com.tencent.beacon.pack;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class a_2 {
    private final DataInputStream in;

    public a_2(byte[] data) {
        this.in = new DataInputStream(new ByteArrayInputStream(data == null ? new byte[0] : data));
    }

    public int readInt() {
        try {
            return in.readInt();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public long readLong() {
        try {
            return in.readLong();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String readString() {
        int length = readInt();
        if (length < 0) {
            throw new UncheckedIOException(new IOException("negative string length " + length));
        }
        byte[] data = new byte[length];
        try {
            in.readFully(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    public Map<String, String> readStringMap() {
        int size = readInt();
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            String key = readString();
            map.put(key, readString());
        }
        return map;
    }
}
