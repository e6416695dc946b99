/*
 * Exposes a version constant of zero; loading the class also creates a logger tagged ApkUtilLog.
 */
package com.renrinex.android.channel;

import com.renrinex.android.asdk.core.log.LoggerFactory;

public final class ApkUtil {

    public static final int version;

    static {
        version = 0;
        LoggerFactory.getLogger("ApkUtilLog");
    }
}
