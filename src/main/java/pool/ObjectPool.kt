package pool

/**
 * An object pool which keeps a fixed-size stack of pooled instances.
 */
class ObjectPool<T : Any> {

    /**
     * Slots below size hold pooled instances, and slots from size upward are always null, because
     * acquire clears each slot it empties.
     */
    val objects: Array<Any?>
    var size: Int = 0

    /**
     * @param maxSize The maximum number of instances that may be in the pool at any time.
     */
    constructor(maxSize: Int) {
        if (maxSize <= 0) {
            throw java.lang.IllegalArgumentException("The max pool size must be > 0")
        }
        this.objects = arrayOfNulls<Any?>(maxSize)
    }

    /**
     * Creates a pool that holds up to 256 instances.
     */
    constructor() {
        this.objects = arrayOfNulls<Any?>(256)
    }

    /**
     * Get the most recently released instance, or null if the pool is empty.
     *
     * @return a pooled instance of T, or null.
     */
    fun acquire(): T? {
        return if (size > 0) {
            val lastPooledIndex = size - 1
            val instance = objects[lastPooledIndex] as T?
            objects[lastPooledIndex] = null
            size--
            instance
        } else null
    }

    /**
     * Store an instance for later reuse. The instance is dropped if the pool is full.
     *
     * @param instance An instance returned from within the pool, or one which was externally created but is no longer required.
     */
    fun release(instance: T) {
        // When the pool is full the instance is dropped. Unlike tryRelease, there is no duplicate
        // check here.
        if (size < objects.size) {
            objects[size] = instance
            size++
        }
    }

    /**
     * Return an instance to the pool.
     *
     * @param instance The object to be returned
     * @return `true` if the instance will be retained for later reuse, or `false` if the pool is full
     * @throws IllegalStateException if the instance is already in the pool
     */
    fun tryRelease(instance: T): Boolean {
        // This compares by identity, so an equal but distinct object is still accepted. It scans
        // every slot, so the cost grows with capacity rather than size.
        val dupeFound = objects.any { it === instance }
        if (dupeFound) {
            throw IllegalStateException("Already in the pool!")
        } else {
            return if (size < objects.size) {
                objects[size] = instance
                size++
                true
            } else false
        }
    }

}
