/*
 * Abstract factory that maps a storage type code to a path getter, with a helper that checks
 * whether external storage is mounted.
 */
package com.nortetia.roav.cache.wrapper;

import com.nortetia.roav.base.util.FileUtil;
import com.nortetia.roav.cache.path.IPathGetter;

/**
 * 按存储类型给出缓存根目录
 */
public abstract class CachePathFactory {

    public abstract IPathGetter get(int pathType);

    public boolean checkSDcard() {
        return FileUtil.hasExternalStorage();
    }
}
