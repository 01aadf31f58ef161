package app.ui;

import java.util.concurrent.ThreadFactory;

/** Stand-in for the thread factory of AppScheduler's I/O pool: plain threads. */
public final class IoThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable);
    }
}
