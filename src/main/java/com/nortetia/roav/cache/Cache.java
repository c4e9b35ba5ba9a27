/*
 * Keeps one process-wide entry point that hands out new CacheHandler builders and clears cached
 * data. with() creates the single instance on first call through Builder, which swaps in the
 * application context, and every load() overload funnels into the four-argument form. The clear
 * methods build a handler per storage area and delete with a keep strategy that spares the
 * preset_forever folder under that area's root, the same folder CacheHandler.undeletableFolder()
 * writes into.
 */
package com.nortetia.roav.cache;

import android.content.Context;
import android.text.TextUtils;

import com.nortetia.roav.cache.op.memory.IMemoryCache;
import com.nortetia.roav.cache.path.InnerPathGetter;
import com.nortetia.roav.cache.path.SdCardPathGetter;
import com.nortetia.roav.cache.strategy.IDeleteStrategy;

import java.io.File;

/**
 * 对外入口 Cache 类。
 *
 * 以 {@link #load} 方法初始化 CacheHandler 封装的缓存操作。负责管理缓存数据根目录名。
 */
public class Cache {

    /**
     * Created lazily by with(); later calls ignore their context argument and return the first
     * instance.
     */
    static Cache singleton = null;
    private final Context mContext;
    private final IDeleteStrategy mInnerKeep;
    private final IDeleteStrategy mOuterKeep;
    private String mRootDir;// root dir name

    Cache(Context context) {
        this.mContext = context;
        // Both keep strategies are built once, but keepDirectory() recomputes the path from a new
        // path getter on every call.
        this.mInnerKeep = new IDeleteStrategy.KeepDeleteStrategy() {
            @Override protected File keepDirectory() {
                return new File(new InnerPathGetter().rootFile(mContext), "preset_forever");
            }
        };
        this.mOuterKeep = new IDeleteStrategy.KeepDeleteStrategy() {
            @Override protected File keepDirectory() {
                return new File(new SdCardPathGetter().rootFile(mContext), "preset_forever");
            }
        };
    }

    public static Cache with(Context context) {
        if (singleton == null) {
            singleton = new Builder(context).build();
        }
        return singleton;
    }

    /**
     * 清除 sd 卡缓存，inner 为 true 时同时清除内部存储缓存，保留 preset_forever 目录
     */
    @Deprecated
    public static void clear(Context context, boolean inner) {
        // Captured so the anonymous strategies below reference the application context rather than
        // the caller's context.
        final Context appContext = context.getApplicationContext();
        with(context).load().useSdcard()
                .delete(new IDeleteStrategy.KeepDeleteStrategy() {
                    @Override protected File keepDirectory() {
                        return new File(new SdCardPathGetter().rootFile(appContext), "preset_forever");
                    }
                });
        if (inner) {
            with(context).load().useInner()
                    .delete(new IDeleteStrategy.KeepDeleteStrategy() {
                        @Override protected File keepDirectory() {
                            return new File(new InnerPathGetter().rootFile(appContext),
                                    "preset_forever");
                        }
                    });
        }
    }

    public void clear(boolean inner) {
        // Each load() returns a new handler, so picking sd card or internal storage here leaves
        // other handlers untouched; delete() resolves the path for the chosen storage at call
        // time.
        load().useSdcard().delete(mOuterKeep);
        if (inner) {
            load().useInner().delete(mInnerKeep);
        }
    }

    public void setRootDir(String dirName) {
        this.mRootDir = dirName;
    }

    public String getRootDir() {
        // Null or empty names fall back to "Roav": setRootDir("") followed by getRootDir() returns
        // "Roav".
        return TextUtils.isEmpty(this.mRootDir) ? "Roav" : this.mRootDir;
    }

    /**
     * 同步，以JSON格式缓存
     */
    public CacheHandler load() {
        return load(false, false, CacheHandler.Format.OBJ_JSON);
    }

    /**
     * 同步还是异步，以JSON格式缓存
     */
    public CacheHandler load(boolean asyncFlag) {
        return load(asyncFlag, false, CacheHandler.Format.OBJ_JSON);
    }

    /**
     * 同步，以format格式缓存
     */
    public CacheHandler load(CacheHandler.Format format) {
        return load(false, false, format);
    }

    /**
     * 加载缓存数据操作
     *
     * @param asyncFlag 异步写入,会造成结果滞后
     * @param memoryFlag 是否启用内存缓存
     * @param format 数据缓存格式类型
     */
    public CacheHandler load(boolean asyncFlag, boolean memoryFlag, CacheHandler.Format format) {
        // Each call builds a new handler with its own path, validity and storage settings, so
        // configuring one never leaks into another.
        return new CacheHandler(mContext, asyncFlag, memoryFlag, format);
    }

    /**
     * 内存缓存对应关系
     *
     * @return 内存存储情况
     */
    public static String memoryLog() {
        return IMemoryCache.sCacheMap.toString();
    }

    static class Builder {

        private final Context context;

        public Builder(Context context) {
            // Stores the application context so the singleton does not hold on to the caller's
            // context.
            this.context = context.getApplicationContext();
        }

        public Cache build() {
            return new Cache(context);
        }

    }

}
