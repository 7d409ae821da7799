/*
 * Keeps one process-wide set of executors: two fixed-size, background-priority thread pools and a
 * main-thread executor. The constructor creates all three together, and callers reach them through
 * getInstance.
 */
package com.elvolio.savevideofb.executor;

import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppExecutors {

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * volatile pairs with the double-checked locking below, so other threads see a fully built
     * instance.
     */
    private static volatile AppExecutors instance;

    private final ThreadPoolExecutor backgroundExecutor;
    private final ThreadPoolExecutor networkExecutor;
    private final Executor mainThreadExecutor;

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    public AppExecutors() {
        ThreadFactory backgroundPriorityThreadFactory = new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND);
        // Core and maximum size are equal and the queue is unbounded, so each pool runs at most
        // twice the processor count of threads and queues the rest; 4 processors give 8 threads.
        // Both pools share one thread factory.
        backgroundExecutor = new ThreadPoolExecutor(CPU_COUNT * 2, CPU_COUNT * 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), backgroundPriorityThreadFactory);
        networkExecutor = new ThreadPoolExecutor(CPU_COUNT * 2, CPU_COUNT * 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), backgroundPriorityThreadFactory);
        mainThreadExecutor = new MainThreadExecutor();
    }

    public ThreadPoolExecutor getBackgroundExecutor() {
        return backgroundExecutor;
    }

    public Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }
}
