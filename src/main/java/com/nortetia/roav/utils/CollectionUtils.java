/*
 * Null-tolerant helpers for collections: a null or element-free Iterable or Map counts as empty,
 * so forEach does nothing for it, and first and last return null for such a list instead of
 * throwing.
 */
package com.nortetia.roav.utils;

import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static <T> void forEach(Iterable<T> source, Consumer<? super T> consumer) {
        if (CollectionUtils.isEmpty(source)) {
            return;
        }

        for (T t : source) {
            consumer.accept(t);
        }
    }

    public static boolean isEmpty(Iterable source) {
        // Asks for a fresh iterator, so it works for any Iterable, not only for collections that
        // report a size.
        return source == null || !source.iterator().hasNext();
    }

    public static boolean isEmpty(Map source) {
        return source == null || source.isEmpty();
    }

    @Nullable
    public static <T> T first(List<T> source) {
        return isEmpty(source) ? null : source.get(0);
    }

    @Nullable
    public static <T> T last(List<T> source) {
        return isEmpty(source) ? null : source.get(source.size() - 1);
    }

    public interface Consumer<T> {
        void accept(T elem);
    }

}
