/*
 * Stand-in for the VasDolly channel library's V1 scheme reader (not served by any registry): finds the
 * zip end-of-central-directory record and the channel written at the end of the zip comment
 * (channel bytes, a little-endian short length, then the magic).
 */
package com.tencent.vasdolly.common;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class V1SchemeUtil {
    public static final byte[] V1_MAGIC = "ltlovezh".getBytes(StandardCharsets.US_ASCII);
    private static final int EOCD_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;

    private V1SchemeUtil() {
    }

    /**
     * The EOCD record with its comment (little-endian buffer) and its offset in the file, or null when
     * the file has no EOCD record.
     */
    public static Pair<ByteBuffer, Long> getEocd(File file) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long length = raf.length();
            if (length < EOCD_SIZE) {
                return null;
            }
            int maxComment = (int) Math.min(0xFFFF, length - EOCD_SIZE);
            byte[] tail = new byte[maxComment + EOCD_SIZE];
            long tailStart = length - tail.length;
            raf.seek(tailStart);
            raf.readFully(tail);
            ByteBuffer buf = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
            for (int commentLen = 0; commentLen <= maxComment; commentLen++) {
                int pos = tail.length - EOCD_SIZE - commentLen;
                if (buf.getInt(pos) == EOCD_SIGNATURE && (buf.getShort(pos + 20) & 0xFFFF) == commentLen) {
                    ByteBuffer eocd = ByteBuffer.wrap(Arrays.copyOfRange(tail, pos, tail.length)).order(ByteOrder.LITTLE_ENDIAN);
                    return new Pair<>(eocd, tailStart + pos);
                }
            }
            return null;
        }
    }

    /** The zip comment bytes, or an empty array. */
    public static byte[] readComment(File file) throws IOException {
        Pair<ByteBuffer, Long> eocd = getEocd(file);
        if (eocd == null) {
            return new byte[0];
        }
        ByteBuffer buf = eocd.getFirst();
        return Arrays.copyOfRange(buf.array(), EOCD_SIZE, buf.limit());
    }

    public static boolean containV1Magic(File file) throws IOException {
        byte[] comment = readComment(file);
        if (comment.length < V1_MAGIC.length) {
            return false;
        }
        return Arrays.equals(Arrays.copyOfRange(comment, comment.length - V1_MAGIC.length, comment.length), V1_MAGIC);
    }
}
