/*
 * Shared pool of eight fixed threads that runs background work.
 */
package com.iap.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackgroundExecutor {

    public static final ExecutorService executor = Executors.newFixedThreadPool(8);

}
