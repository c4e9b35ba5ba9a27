/*
 * Declares reading a cache file back as text, raw bytes, or an object of a given reflective type.
 */
package com.nortetia.roav.cache.op;

import java.lang.reflect.Type;

/**
 * 读缓存操作，path 为缓存文件路径，读取失败返回 null
 */
public interface IReader {

    String readString(String path);

    byte[] readBytes(String path);

    <T> T readObject(String path, Type type);
}
