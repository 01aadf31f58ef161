/*
 * Lazily created process-wide scheduler. getInstance uses double-checked locking on the volatile
 * instance field, so at most one instance is published. The constructor's kind decides what lock
 * holds.
 */
package app.ui;

import java.util.concurrent.Executors;

import support.TaskSupport;

public final class AppScheduler extends TaskSupport {
    public static volatile AppScheduler instance;
    public final Object lock;

    public AppScheduler(int kind) {
        super();
        switch (kind) {
            // Kind 1 uses a plain Object as lock and builds a fixed pool of 4 threads from
            // IoThreadFactory.
            case 1:
                lock = new Object();
                int ioThreads = 4;
                Executors.newFixedThreadPool(ioThreads, new IoThreadFactory());
                return;
            default:
                // Any other kind stores a nested AppScheduler built with kind 1 as lock, so
                // getInstance creates two objects.
                lock = new AppScheduler(1);
                return;
        }
    }

    public static AppScheduler getInstance() {
        if (instance != null)
            return instance;
        synchronized (AppScheduler.class) {
            if (instance == null)
                instance = new AppScheduler(0);
        }
        return instance;
    }
}
