package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.concurrent.LinkedBlockingQueue;

import logevent.LogRecord;

import org.junit.Test;

public class LazyLoggerTest {
    @Test
    public void recordsUntilADelegateIsSetThenForwards() {
        LinkedBlockingQueue queue = new LinkedBlockingQueue();
        LazyLogger logger = new LazyLogger("app", queue, false);
        logger.info("early");
        assertSame(logger.getDelegate(), logger.getDelegate());
        LogRecord record = (LogRecord) queue.poll();
        assertEquals("early", record.message);
        assertEquals("app", record.loggerName);
        assertSame(logger, record.logger);

        LinkedBlockingQueue other = new LinkedBlockingQueue();
        logger.delegate = new LazyLogger("inner", other, false);
        logger.warn(new IllegalStateException(), "late");
        assertEquals(0, queue.size());
        assertEquals("late", ((LogRecord) other.poll()).message);
        assertEquals("app", logger.getName());

        assertSame(NopLogger.INSTANCE, new LazyLogger("nop", queue, true).getDelegate());
    }
}
