/*
 * Reads the channel text embedded in an APK, either from the ZIP comment after the
 * end-of-central-directory record (v1) or from the library's ID-value map (v2). Each reader
 * returns a ChannelInfo whose found flag tells whether a channel block was located. A missing
 * block gives found false, while malformed v1 data throws.
 */
package com.renrinex.android.channel;

import com.tencent.vasdolly.common.Pair;
import com.tencent.vasdolly.common.V1SchemeUtil;
import com.tencent.vasdolly.reader.ChannelReader;
import com.tencent.vasdolly.reader.IdValueReader;
import com.renrinex.android.asdk.core.log.Logger;
import com.renrinex.android.asdk.core.log.LoggerFactory;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;

public final class ApkChannelReader {
    public static final Logger logger = LoggerFactory.getLogger("PackChannelApkLog");
    public static boolean initialized = false;
    public static boolean isCmd = false;

    public static ChannelInfo readV1Channel(File apkFile) throws Exception {
        ChannelInfo channelInfo = new ChannelInfo();
        Pair<ByteBuffer, Long> pair = V1SchemeUtil.getEocd(apkFile);
        if (pair == null) {
            logger.debug(String.format("getV1Channel|apk=%s,has no comment", apkFile.getAbsolutePath()));
            return channelInfo;
        }
        ByteBuffer eocdBuffer = pair.getFirst();
        // The EOCD record is 22 bytes without its comment, so this size means there is no comment
        // to hold a channel.
        if (eocdBuffer.remaining() == 22) {
            logger.debug(String.format("getV1Channel|apk=%s,has no comment", apkFile.getAbsolutePath()));
            return channelInfo;
        } else if (V1SchemeUtil.containV1Magic(apkFile)) {
            channelInfo.channel = ChannelReader.getChannelByV1(apkFile);
        } else {
            // Reading the field makes sure ApkUtil's static initializer has run
            int apkUtilVersion = ApkUtil.version;
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(apkFile, "r");
                // getSecond is the EOCD offset, and adding 22 skips the fixed record to the
                // comment start. With the EOCD at 1000 and the eight-byte magic, the magic is read
                // at 1022, the length at 1030 and the text from 1032.
                long eocdOffset = V1SchemeUtil.getEocd(apkFile).getSecond() + 22L;
                byte[] magic = new byte[ChannelConstants.v1Magic.length];
                randomAccessFile.seek(eocdOffset);
                randomAccessFile.readFully(magic);
                boolean containMagic = false;
                if (magic.length == ChannelConstants.v1Magic.length) {
                    boolean result = true;
                    // Every byte is compared without an early exit; one mismatch fails the check.
                    for (int i = 0; i < ChannelConstants.v1Magic.length; i++) {
                        if (magic[i] != ChannelConstants.v1Magic[i]) {
                            result = false;
                        }
                    }
                    containMagic = result;
                }
                if (containMagic) {
                    eocdOffset += ChannelConstants.v1Magic.length;
                    randomAccessFile.seek(eocdOffset);
                    byte[] lenBuffer = new byte[2];
                    randomAccessFile.readFully(lenBuffer);
                    // The length is little-endian and signed, so zero, or 0x8000 and above (read
                    // as negative), throws.
                    short contentLen = ByteBuffer.wrap(lenBuffer).order(ByteOrder.LITTLE_ENDIAN).getShort(0);
                    if (contentLen <= 0) {
                        throw new Exception("zip channel info not found");
                    }
                    eocdOffset += 2;
                    randomAccessFile.seek(eocdOffset);
                    byte[] content = new byte[contentLen];
                    randomAccessFile.readFully(content);
                    String channel = new String(content, "UTF-8").trim();
                    randomAccessFile.close();
                    channelInfo.channel = channel;
                } else {
                    throw new Exception("zip v1 magic not found");
                }
            } catch (Throwable th) {
                // The file is closed on any failure before the error is rethrown.
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
                throw th;
            }
        }
        // Set after either read path, without checking whether channel came back null.
        channelInfo.found = true;
        return channelInfo;
    }

    public static ChannelInfo readV2Channel(File apkFile) throws Exception {
        ChannelInfo channelInfo = new ChannelInfo();
        Map<Integer, ByteBuffer> map = IdValueReader.getAllIdValueMap(apkFile);
        // Only a non-null, non-empty map that holds channelId is read; otherwise found stays
        // false.
        if (!(map == null || map.isEmpty() || !map.containsKey(ChannelConstants.channelId))) {
            byte[] value;
            ByteBuffer bb = map.get(ChannelConstants.channelId);
            if (bb != null) {
                // Copies just the bytes between position and limit of the backing array, so a
                // slice of a larger array yields only its own bytes.
                value = Arrays.copyOfRange(bb.array(), bb.arrayOffset() + bb.position(), bb.arrayOffset() + bb.limit());
            } else {
                value = null;
            }
            if (value != null && value.length > 0) {
                channelInfo.channel = new String(value, "UTF-8").trim();
            }
            // found is set even when the value is empty; channel then stays null.
            channelInfo.found = true;
        }
        return channelInfo;
    }

}
