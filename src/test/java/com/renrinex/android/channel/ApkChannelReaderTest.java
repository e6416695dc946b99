/*
 * Builds small zip files that each hold one entry and optionally an archive comment, and checks
 * what ApkChannelReader finds in them. A comment laid out as ChannelConstants.v1Magic, then a
 * two-byte little-endian length, then the channel bytes, must yield the channel with its
 * surrounding spaces removed. A file with neither a comment nor a signing block must report
 * nothing found by both the v1 and the v2 reader.
 */
package com.renrinex.android.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApkChannelReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File apk(byte[] comment) throws Exception {
        File f = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
            if (comment != null) {
                zip.setComment(new String(comment, StandardCharsets.ISO_8859_1));
            }
        }
        return f;
    }

    @Test
    public void readsTheChannelAfterTheMagicAtTheStartOfTheComment() throws Exception {
        byte[] channel = " google_play ".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream comment = new ByteArrayOutputStream();
        comment.write(ChannelConstants.v1Magic);
        // The length is that of the padded text, 13 bytes for " google_play ", written low byte
        // first.
        comment.write(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) channel.length).array());
        comment.write(channel);
        ChannelInfo info = ApkChannelReader.readV1Channel(apk(comment.toByteArray()));
        assertTrue(info.found);
        // The expected value has no spaces, so the reader must trim the bytes it reads.
        assertEquals("google_play", info.channel);
    }

    @Test
    public void anApkWithoutCommentOrSigningBlockHasNoChannel() throws Exception {
        File f = apk(null);
        assertFalse(ApkChannelReader.readV1Channel(f).found);
        assertFalse(ApkChannelReader.readV2Channel(f).found);
    }
}
