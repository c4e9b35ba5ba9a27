/*
 * Holds one concurrent map, implicitly static and final, shared by every implementer.
 */
package com.nortetia.roav.cache.op.memory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存缓存，以文件路径为键，所有处理器共用
 */
public interface IMemoryCache {

    Map<String, MemoryObject> sCacheMap = new ConcurrentHashMap<>();
}
