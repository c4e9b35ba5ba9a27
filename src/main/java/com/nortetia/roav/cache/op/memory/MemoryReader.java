/*
 * Serves reads from sCacheMap, the map shared through IMemoryCache, when it holds a value of the
 * requested kind under the exact path, and otherwise delegates to the wrapped IReader. A hit is
 * returned whatever its age, and a value read from the lower reader is not added to the map.
 */
package com.nortetia.roav.cache.op.memory;

import com.nortetia.roav.cache.op.IReader;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 先从内存缓存读取，未命中时交给下层读取器
 */
public class MemoryReader implements IMemoryCache, IReader {

    private final IReader mReader;

    public MemoryReader(IReader reader) {
        mReader = reader;
    }

    @Override
    public String readString(String path) {
        // A null path gives null without touching the map or the lower reader.
        if (path == null) {
            return null;
        }
        MemoryObject memObj = sCacheMap.get(path);
        if (memObj != null) {
            Object data = memObj.data();
            // A cached value of another kind, such as a byte[] stored under this path, is ignored
            // and the lower reader is asked instead.
            if (data != null && data instanceof String) {
                return (String) data;
            }
        }
        return mReader.readString(path);
    }

    @Override
    public byte[] readBytes(String path) {
        if (path == null) {
            return null;
        }
        MemoryObject memObj = sCacheMap.get(path);
        if (memObj != null) {
            Object data = memObj.data();
            if (data != null && data instanceof byte[]) {
                return (byte[]) data;
            }
        }
        return mReader.readBytes(path);
    }

    @Override
    public <T> T readObject(String path, Type type) {
        if (path == null) {
            return null;
        }
        MemoryObject memObj = sCacheMap.get(path);
        if (memObj != null) {
            Object data = memObj.data();
            // A cached value that does not match type falls through to the lower reader.
            if (data != null && matchesType(data, type)) {
                return (T) data;
            }
        }
        return mReader.readObject(path, type);
    }

    /**
     * Only the raw class is checked, so for List<String> any List matches whatever its elements. A
     * type that resolves to no Class, such as a type variable or generic array type, always
     * matches.
     */
    private static boolean matchesType(Object data, Type type) {
        Type raw = type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type;
        return !(raw instanceof Class) || ((Class<?>) raw).isInstance(data);
    }
}
