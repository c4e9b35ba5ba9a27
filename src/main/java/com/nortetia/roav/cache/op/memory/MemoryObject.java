/*
 * Holds a cached value and the millisecond time it was stored.
 */
package com.nortetia.roav.cache.op.memory;

/**
 * 内存记录的时间
 */
public class MemoryObject {

    private long time;
    private Object data;

    public MemoryObject(long time, Object data) {
        this.time = time;
        this.data = data;
    }

    public Object data() {
        return data;
    }

    /**
     * A validTime of zero or less never expires; stored at 1000 with validTime 500, it expires
     * once the clock passes 1500.
     */
    public boolean isTimeOut(long validTime) {
        return validTime > 0 && System.currentTimeMillis() - time > validTime;
    }
}
