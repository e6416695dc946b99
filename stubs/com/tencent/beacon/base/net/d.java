/*
 * Stand-in for the Beacon SDK's failure record under its obfuscated name (Tencent Beacon, not
 * served by any registry): what went wrong with one upload.
 */
package com.tencent.beacon.base.net;

public final class d {
    public final String tag;
    public final String errorCode;
    public final int statusCode;
    public final String msg;
    public final Throwable throwable;

    public d(String tag, String errorCode, int statusCode, String msg, Throwable throwable) {
        this.tag = tag;
        this.errorCode = errorCode;
        this.statusCode = statusCode;
        this.msg = msg;
        this.throwable = throwable;
    }

    @Override
    public String toString() {
        return tag + ": " + errorCode + "/" + statusCode + " " + msg;
    }
}
