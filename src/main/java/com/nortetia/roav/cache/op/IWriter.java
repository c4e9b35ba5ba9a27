/*
 * Declares writing text, bytes, or an object with its reflective type to a cache file, each
 * returning a boolean result.
 */
package com.nortetia.roav.cache.op;

import java.lang.reflect.Type;

/**
 * 写缓存操作，path 为缓存文件路径
 */
public interface IWriter {

    boolean writeString(String path, String content);

    boolean writeBytes(String path, byte[] content);

    boolean writeObject(String path, Object content, Type type);
}
