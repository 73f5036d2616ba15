package com.library.zomato.ordering.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small in-memory cache that keeps at most maxSize entries and drops the least recently used
 * one when it grows past that.
 */
public class LruCache<K, V> extends LinkedHashMap<K, V> {

    private final int maxSize;

    public LruCache(int maxSize) {
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
