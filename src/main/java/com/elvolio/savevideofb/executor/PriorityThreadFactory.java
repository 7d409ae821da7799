/*
 * Builds threads that set their own priority before they run their task.
 */
package com.elvolio.savevideofb.executor;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {

    private final int priority;

    public PriorityThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        // The priority is set inside the new thread because Process.setThreadPriority acts on the
        // calling thread. If setting it fails, the task still runs at the default priority.
        Runnable wrapperRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Process.setThreadPriority(priority);
                } catch (Throwable ignored) {

                }
                r.run();
            }
        };
        return new Thread(wrapperRunnable);
    }
}
