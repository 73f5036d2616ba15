package com.application.zomato.app;

/**
 * One stored response of RequestCache: its key (the request URL), the type it was parsed as, how
 * long it stays fresh (ttl, in seconds; -1 for always), when it was stored (milliseconds), and the
 * serialized object.
 */
public class CacheEntry {

    private final String key;
    private final String type;
    private final int ttl;
    private final long time;
    private final long expiry;
    private final byte[] data;

    /**
     * expiry is an absolute expiry time in milliseconds, or -1 when the ttl decides.
     */
    public CacheEntry(String key, String type, int ttl, long time, long expiry, byte[] data) {
        this.key = key;
        this.type = type;
        this.ttl = ttl;
        this.time = time;
        this.expiry = expiry;
        this.data = data;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public int getTtl() {
        return ttl;
    }

    public long getTime() {
        return time;
    }

    public long getExpiry() {
        return expiry;
    }

    public byte[] getData() {
        return data;
    }
}
