/*
 * Values the channel readers match: the v2 map key, and the marker bytes at the start of a v1
 * comment.
 */
package com.renrinex.android.channel;

public final class ChannelConstants {
    public static int channelId = -2012129793;

    public static byte[] v1Magic = new byte[]{(byte) 108, (byte) 116, (byte) 108, (byte) 111, (byte) 118, (byte) 101, (byte) 122, (byte) 104};

}
