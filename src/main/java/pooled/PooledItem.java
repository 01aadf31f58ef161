package pooled;

/** Stand-in for the element type of pool.ObjectPool.release: any object that may be pooled. */
public interface PooledItem {
}
