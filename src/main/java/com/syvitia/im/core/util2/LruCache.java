package com.syvitia.im.core.util2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 缓存类。LRU算法（Least Recently Used）
 */
public class LruCache<K, V> {
    private int maxSize = 100;
    private final LinkedHashMap<K, V> map;
    /** Number of entries in this cache. */
    private int size;
    private int putCount;
    private int evictionCount;
    private int hitCount;
    private int missCount;

    /**
     * @param maxSize not used; the cache always holds at most 100 entries.
     */
    public LruCache(int maxSize) {
        // Access order (true) makes get move an entry to the end, so iteration starts at the least
        // recently used entry.
        map = new LinkedHashMap<K, V>(0, 0.75f, true);
    }

    /**
     * Returns the value for {@code key} if it exists in the cache. If a value
     * was returned, it is moved to the head of the queue. This returns null if
     * a value is not cached.
     */
    public final V get(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        V mapValue;
        synchronized (this) {
            mapValue = map.get(key);
            // Null values cannot be stored, so a null here always means a miss.
            if (mapValue != null) {
                hitCount++;
                return mapValue;
            }
            missCount++;
        }
        return null;
    }

    /**
     * Caches {@code value} for {@code key}. The value is moved to the head of
     * the queue.
     *
     * @return the previous value mapped by {@code key}.
     */
    public final V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }

        V previous;
        synchronized (this) {
            putCount++;
            // Count first, then undo if the key was already present, so size stays equal to the
            // number of mapped entries.
            size++;
            previous = map.put(key, value);
            if (previous != null) {
                size--;
            }
        }

        // Runs outside the lock; each loop step takes the lock again, so other threads may
        // interleave. The bound is always the fixed 100.
        trimToSize(maxSize);
        return previous;
    }

    /**
     * Remove the eldest entries until the total of remaining entries is at or
     * below the requested size.
     *
     * @param maxSize the maximum size of the cache before returning. May be 0
     *     to evict all entries.
     */
    private void trimToSize(int maxSize) {
        while (true) {
            K key;
            V value;
            synchronized (this) {
                // size and the map only drift apart if the counting above is broken. This check
                // stops eviction from spinning on a bad count.
                if (size < 0 || (map.isEmpty() && size != 0)) {
                    throw new IllegalStateException(getClass().getName()
                            + ".sizeOf() is reporting inconsistent results!");
                }

                if (size <= maxSize || map.isEmpty()) {
                    break;
                }

                // The first entry in access order is the least recently used one.
                Map.Entry<K, V> toEvict = map.entrySet().iterator().next();
                key = toEvict.getKey();
                value = toEvict.getValue();
                map.remove(key);
                size--;
                evictionCount++;
            }
        }
    }

    /**
     * Removes the entry for {@code key} if it exists.
     *
     * @return the previous value mapped by {@code key}.
     */
    public final V remove(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        V previous;
        synchronized (this) {
            previous = map.remove(key);
            if (previous != null) {
                size--;
            }
        }
        return previous;
    }

    @Override
    public final synchronized String toString() {
        int accesses = hitCount + missCount;
        // Integer percent, rounded down: 2 hits in 3 accesses gives 66.
        int hitPercent = accesses != 0 ? (100 * hitCount / accesses) : 0;
        return String.format("LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]",
                maxSize, hitCount, missCount, hitPercent);
    }
}
