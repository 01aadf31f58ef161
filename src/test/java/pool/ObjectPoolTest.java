/*
 * Tests ObjectPool's release rules: releasing the same instance twice throws, a full pool refuses,
 * and acquire hands back the latest release first and gives null when the pool is empty.
 */
package pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObjectPoolTest {
    @Test
    public void tryReleaseRejectsTheSameInstanceTwice() {
        ObjectPool<String> pool = new ObjectPool<>(2);
        String a = new String("a");
        assertTrue(pool.tryRelease(a));
        assertThrows(IllegalStateException.class, () -> pool.tryRelease(a));
        assertTrue(pool.tryRelease(new String("a"))); // equal but distinct: accepted
        assertFalse(pool.tryRelease("b")); // full
        assertEquals("a", pool.acquire());
        // Last released comes out first, so the equal copy is acquired before a.
        assertSame(a, pool.acquire());
        assertNull(pool.acquire());
        pool.release(a);
        assertSame(a, pool.acquire());
    }
}
