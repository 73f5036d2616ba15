/*
 * Caches values in two tiers: an access-ordered LinkedHashMap strongly holds the maxSize most
 * recently used entries, and one weak reference per key keeps any value reachable until it is
 * collected. get tries the strong tier first, then the weak one, and does not move a weak hit back
 * into the strong tier. Each public method is synchronized and first drains the reference queue,
 * dropping the keys whose values were collected.
 */
package com.application.zomato.app;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class HybridCache<K, V> {

    private final HashMap<K, KeyedWeakReference<K, V>> weakRefs
            = new HashMap<K, KeyedWeakReference<K, V>>();

    private ReferenceQueue<V> refQueue = new ReferenceQueue<>();

    private final HashMap<K, V> strongCache;

    public HybridCache(final int maxSize) {
        this.strongCache = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // With maxSize 2, putting a, b and c evicts a here; a can still be read through
                // its weak reference until it is collected.
                return size() > maxSize;
            }
        };
    }

    private void expungeStaleEntries() {
        for (KeyedWeakReference<K, V> sv = (KeyedWeakReference<K, V>) refQueue.poll(); sv != null; sv =
                (KeyedWeakReference<K, V>) refQueue.poll()) {
            // Only the current reference is removed, so a stale reference left from an earlier put
            // of the same key does not remove the newer entry.
            if (weakRefs.get(sv.key) == sv) {
                weakRefs.remove(sv.key);
            }
        }
    }

    public synchronized V put(K key, V value) {
        expungeStaleEntries();
        strongCache.put(key, value);
        KeyedWeakReference<K, V> ref = weakRefs.put(key, new KeyedWeakReference<K, V>(key, value, refQueue));
        return (ref == null) ? null : ref.get();
    }

    public synchronized V get(K key) {
        expungeStaleEntries();
        V value = strongCache.get(key);
        if (value == null) {
            KeyedWeakReference<K, V> weakRef = weakRefs.get(key);
            value = (weakRef == null) ? null : weakRef.get();
        }
        return value;
    }

    public synchronized void clear() {
        strongCache.clear();
        weakRefs.clear();
        refQueue = new ReferenceQueue<>();
    }

    private static class KeyedWeakReference<K, V> extends WeakReference<V> {
        K key;

        public KeyedWeakReference(K key, V value, ReferenceQueue<V> queue) {
            super(value, queue);
            this.key = key;
        }

    }
}
