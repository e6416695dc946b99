/*
 * Lazily creates one shared ThreadPoolManager, which in turn holds one ThreadPoolExecutor that
 * callers feed through execute. Get the manager from getInstance. execute builds the executor on
 * first use and rebuilds it after a shutdown, using the pool settings the manager holds at that
 * moment.
 */
package com.renrinex.android.asdk.core.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPoolHolder {
    public static ThreadPoolManager manager = null;

    public static final class ThreadPoolManager {
        public ThreadPoolExecutor executor;
        // 核心线程数
        public int corePoolSize = 3;
        // 线程池所能容纳的最大线程数
        public int maxPoolSize = 6;
        // 当线程数大于核心数，空余的线程最大存活1s, 1s后全部销毁，下次需要在重新创建。
        public long keepAliveTime = 1000L;

        public final void execute(Runnable runnable) {
            ThreadPoolExecutor current;
            synchronized (this) {
                if (this.executor == null || this.executor.isShutdown()) {
                    // The unbounded queue accepts every task, so once the core threads are busy,
                    // new tasks wait there.
                    this.executor = new ThreadPoolExecutor(this.corePoolSize, this.maxPoolSize, this.keepAliveTime, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), Executors.defaultThreadFactory());
                }
                // Copying the reference under the lock lets the task be submitted outside it, so
                // submissions don't hold the lock.
                current = this.executor;
            }
            current.execute(runnable);
        }
    }

    public static ThreadPoolManager getInstance() {
        synchronized (ThreadPoolManager.class) {
            if (null == manager) {
                manager = new ThreadPoolManager();
            }
            return manager;
        }
    }
}
