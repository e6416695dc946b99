/*
 * Stand-in for the VasDolly channel library's channel reader (not served by any registry): reads the
 * channel that V1SchemeUtil's layout puts at the end of the zip comment.
 */
package com.tencent.vasdolly.reader;

import com.tencent.vasdolly.common.V1SchemeUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class ChannelReader {
    private ChannelReader() {
    }

    /** The channel, or null when the comment holds none. */
    public static String getChannelByV1(File file) throws Exception {
        if (!V1SchemeUtil.containV1Magic(file)) {
            return null;
        }
        byte[] comment = V1SchemeUtil.readComment(file);
        int lenPos = comment.length - V1SchemeUtil.V1_MAGIC.length - 2;
        if (lenPos < 0) {
            return null;
        }
        int len = ByteBuffer.wrap(comment, lenPos, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
        if (len == 0 || len > lenPos) {
            return null;
        }
        return new String(comment, lenPos - len, len, StandardCharsets.UTF_8);
    }
}
