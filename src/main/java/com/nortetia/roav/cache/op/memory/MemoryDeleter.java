/*
 * Wraps another IDeleter so that each file the caller's strategy approves also loses its entry in
 * sCacheMap, the map shared through IMemoryCache.
 */
package com.nortetia.roav.cache.op.memory;

import com.nortetia.roav.cache.op.IDeleter;
import com.nortetia.roav.cache.strategy.IDeleteStrategy;

import java.io.File;

/**
 * 删除实体类
 */
public class MemoryDeleter implements IMemoryCache, IDeleter {
    private final IDeleter mDeleter;

    public MemoryDeleter(IDeleter deleter) {
        mDeleter = deleter;
    }

    @Override
    public boolean delete(String path, final IDeleteStrategy strategy) {
        // The proxy leaves the decision to the caller's strategy and only adds eviction; with
        // BaseCache below, the entry is removed before the file itself is deleted.
        IDeleteStrategy proxyStrategy = new IDeleteStrategy() {
            @Override
            public boolean delete(File file) {
                boolean ret = strategy.delete(file);
                if (ret && file != null) {
                    // Eviction is keyed by absolute path, so it only matches entries that
                    // MemoryWriter stored under an absolute path.
                    sCacheMap.remove(file.getAbsolutePath());
                }
                return ret;
            }
        };
        return mDeleter.delete(path, proxyStrategy);
    }
}
