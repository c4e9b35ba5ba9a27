/*
 * Declares cache deletion under a path, returning the outcome as a boolean.
 */
package com.nortetia.roav.cache.op;

import com.nortetia.roav.cache.strategy.IDeleteStrategy;

/**
 * 删除缓存操作，strategy 决定每个文件是否删除
 */
public interface IDeleter {

    boolean delete(String path, IDeleteStrategy strategy);
}
