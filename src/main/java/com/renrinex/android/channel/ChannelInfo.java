/*
 * Result of a channel read: the channel text, null until read, and whether a channel block was
 * found.
 */
package com.renrinex.android.channel;

public final class ChannelInfo {
    public String channel;
    public boolean found = false;

}
