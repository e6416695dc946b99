/*
 * Stand-in for the VasDolly channel library's ID-value reader (not served by any registry): reads the
 * ID-value pairs of an APK Signing Block (the block that sits just before the zip central directory).
 */
package com.tencent.vasdolly.reader;

import com.tencent.vasdolly.common.Pair;
import com.tencent.vasdolly.common.V1SchemeUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class IdValueReader {
    private static final byte[] BLOCK_MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    private IdValueReader() {
    }

    /** The block's values by id; empty when the APK has no signing block. */
    public static Map<Integer, ByteBuffer> getAllIdValueMap(File file) throws Exception {
        Map<Integer, ByteBuffer> result = new LinkedHashMap<>();
        Pair<ByteBuffer, Long> eocd = V1SchemeUtil.getEocd(file);
        if (eocd == null) {
            return result;
        }
        long cdOffset = eocd.getFirst().getInt(16) & 0xFFFFFFFFL;
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            if (cdOffset < 32) {
                return result;
            }
            byte[] footer = new byte[24];
            raf.seek(cdOffset - 24);
            raf.readFully(footer);
            if (!Arrays.equals(Arrays.copyOfRange(footer, 8, 24), BLOCK_MAGIC)) {
                return result;
            }
            long blockSize = ByteBuffer.wrap(footer, 0, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
            long start = cdOffset - blockSize - 8;
            if (blockSize < 24 || start < 0) {
                return result;
            }
            byte[] pairs = new byte[(int) (blockSize - 24)];
            raf.seek(start + 8);
            raf.readFully(pairs);
            ByteBuffer buf = ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN);
            while (buf.remaining() >= 12) {
                long len = buf.getLong();
                if (len < 4 || len > buf.remaining()) {
                    break;
                }
                int id = buf.getInt();
                byte[] value = new byte[(int) len - 4];
                buf.get(value);
                result.put(id, ByteBuffer.wrap(value));
            }
        }
        return result;
    }
}
