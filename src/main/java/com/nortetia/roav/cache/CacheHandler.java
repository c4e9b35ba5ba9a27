/*
 * Configures where one cache entry lives and reads, writes or deletes it through a chain of
 * wrapped operators. The constructor picks a format-specific cache, optionally wraps its reader,
 * writer and deleter with memory layers and the writer with a write queue; fluent setters then
 * record validity, storage type, directory and name. Every operation recomputes the full path in
 * cachePath() from the factory root, the optional preset_forever folder, the directory and the
 * name factory's output. Reads are wrapped in a TimeoutReader carrying the current validity time.
 */
package com.nortetia.roav.cache;

import android.content.Context;

import com.nortetia.roav.cache.op.IDeleter;
import com.nortetia.roav.cache.op.IReader;
import com.nortetia.roav.cache.op.IWriter;
import com.nortetia.roav.cache.op.async.AsyncReader;
import com.nortetia.roav.cache.op.async.AsyncWriter;
import com.nortetia.roav.cache.op.memory.MemoryDeleter;
import com.nortetia.roav.cache.op.memory.MemoryReader;
import com.nortetia.roav.cache.op.memory.MemoryWriter;
import com.nortetia.roav.cache.op.process.BaseCache;
import com.nortetia.roav.cache.op.process.JsonCache;
import com.nortetia.roav.cache.op.process.ObjectCache;
import com.nortetia.roav.cache.op.process.TimeoutReader;
import com.nortetia.roav.cache.op.process.WriteQueue;
import com.nortetia.roav.cache.path.IPathGetter;
import com.nortetia.roav.cache.path.InnerPathGetter;
import com.nortetia.roav.cache.path.SdCardPathGetter;
import com.nortetia.roav.cache.strategy.IDeleteStrategy;
import com.nortetia.roav.cache.wrapper.CacheNameFactory;
import com.nortetia.roav.cache.wrapper.CachePathFactory;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

/**
 * 负责缓存操作
 *
 * 构造函数构造缓存存储器(内存，异步)，设置数据存储类型，在 {@link #path(String, String)} 设置数据所在目录路径
 *
 * <b>CacheHandler load = Cache.with(context).load(false, true, CacheHandler.Format.OBJ_JSON)
 *             .limit(1 * 24 * 60 * 60)
 *             .path("heads", id + ".json");</b>
 *
 * {@link #readObject(Type)} 读取对象、{@link #readString()} 读取字符串 {@link #readBytes()}
 * 读取文件二进制数据等操作
 */
public class CacheHandler {

    /* 缓存存储类型：内部存储、sd 卡存储、自动选择 */
    public static final int CACHE_ROOT_PATH_INNER = 1;
    /**
     * Storage types are bit flags; AUTO equals INNER | SDCARD (1 | 2 = 3).
     */
    public static final int CACHE_ROOT_PATH_SDCARD = 1 << 1;
    public static final int CACHE_ROOT_PATH_AUTO = 3;
    /* 缓存文件时效性 */
    public static final int CACHE_VALID_TIME_NORMAL = -1;
    /**
     * Negative validity values are sentinels, -1 for the default and -2 for no expiry; limit()
     * needs a value above zero for a real limit.
     */
    public static final int CACHE_VALID_TIME_FOREVER = -2; // 看做永久有效
    /* 缓存文件名与根路径工厂 */
    private static final CacheNameFactory sNameFactory = new CacheNameFactory();
    private static final CachePathFactory sPathFactory = new CachePathFactory() {
        @Override public IPathGetter get(int pathType) {
            IPathGetter getter;
            // INNER always yields internal storage; SDCARD yields null when checkSDcard() reports
            // false, which makes cachePath() return null; AUTO and any other value prefer the sd
            // card and fall back to internal storage.
            switch (pathType) {
                case CACHE_ROOT_PATH_INNER:
                    getter = new InnerPathGetter();
                    break;
                case CACHE_ROOT_PATH_SDCARD:
                    getter = (checkSDcard() ? new SdCardPathGetter() : null);
                    break;
                default:
                    getter = (checkSDcard() ? new SdCardPathGetter() : new InnerPathGetter());
                    break;
            }
            return getter;
        }
    };
    private final BaseCache mDefaultCache;
    private final Context mContext;
    private IWriter mWriter; // 写缓存操作（可为异步写队列）
    private IReader mReader; // 读缓存操作（可含内存缓存）
    private IDeleter mDeleter; // 删除缓存操作
    private long mValidTime = CACHE_VALID_TIME_NORMAL; // 缓存文件缓存有效期
    private int mPathType = CACHE_ROOT_PATH_AUTO; // 缓存文件存放路径
    private String mFileName; // 缓存文件名称
    private String mDirString; // 使用文件夹
    private String mForeverDir; // 以此名称文件夹下的数据删除时将进行保留

    CacheHandler(Context context, boolean asyncFlag, boolean memoryFlag, Format format) {
        this.mContext = context.getApplicationContext();
        BaseCache cache;
        switch (format) {
            case OBJ_STREAM:
                cache = new ObjectCache();
                break;
            case OBJ_JSON:
            default:
                cache = new JsonCache();
                break;
        }
        IDeleter deleter = cache;
        IReader reader = cache;
        IWriter writer = cache;
        // Wrapping order matters: memory layers sit directly on the file cache, and the write
        // queue wraps whatever writer results, including the memory writer when both flags are
        // set.
        if (memoryFlag) {
            reader = new MemoryReader(reader);
            writer = new MemoryWriter(writer);
            deleter = new MemoryDeleter(deleter);
        }
        if (asyncFlag) { // 异步时写操作进入写队列
            writer = new WriteQueue(writer);
        }
        // The unwrapped cache is kept for asyncWriter() and asyncReader(), which therefore bypass
        // the memory layer and the write queue.
        this.mDefaultCache = cache;
        this.mReader = reader;
        this.mWriter = writer;
        this.mDeleter = deleter;
    }

    /**
     * 存储时间有效期无限制
     */
    public CacheHandler forever() {
        return limit(CACHE_VALID_TIME_FOREVER);
    }

    /**
     * 使用默认有效期
     */
    public CacheHandler normal() {
        return limit(CACHE_VALID_TIME_NORMAL);
    }

    /**
     * 存储时间有效期限制，需要限制时间时以 time 参数设置大于0数据
     */
    public CacheHandler limit(long time) {
        this.mValidTime = time;
        return this;
    }

    /**
     * 数据存放于删除时保留的目录下
     */
    public CacheHandler undeletableFolder() {
        // Matches the keep folder used by Cache's clear strategies; nothing here resets it, so
        // every later path from this handler stays under that folder.
        this.mForeverDir = "preset_forever";
        return this;
    }

    public CacheHandler useInner() {
        this.mPathType = CACHE_ROOT_PATH_INNER;
        return this;
    }

    public CacheHandler useSdcard() {
        this.mPathType = CACHE_ROOT_PATH_SDCARD;
        return this;
    }

    public CacheHandler useAuto() {
        this.mPathType = CACHE_ROOT_PATH_AUTO;
        return this;
    }

    public CacheHandler path(String dir, String name) {
        this.mDirString = dir;
        this.mFileName = name;
        return this;
    }

    public CacheHandler dir(String dir) {
        // Keeps the current file name and replaces only the directory; name() does the reverse.
        return path(dir, mFileName);
    }

    public CacheHandler name(String name) {
        return path(mDirString, name);
    }

    private File rootDirectory(IPathGetter pathGetter) {
        if (pathGetter == null) {
            return null;
        }
        // A null path getter means the requested storage is unavailable and yields null; without a
        // forever folder the child name is empty instead of null.
        return new File(pathGetter.rootFile(mContext), mForeverDir == null ? "" : mForeverDir);
    }

    public String cachePath() {
        // Rebuilt on every call, so setters applied after path() still affect later operations.
        File rootDir = rootDirectory(sPathFactory.get(mPathType));
        String path;
        if (rootDir == null) {
            path = null;
        } else {
            // A plain file occupying the root's path is removed so the directory can hold cache
            // files.
            if (rootDir.exists() && rootDir.isFile()) {
                rootDir.delete();
            }
            // For example, root /r with undeletableFolder() and path("heads", "a.json") gives
            // /r/preset_forever/heads/ plus the name the factory derives from "a.json" and the
            // validity time.
            path = combination(rootDir, mDirString, sNameFactory.get(mFileName, mValidTime));
        }
        return path;
    }

    public AsyncWriter asyncWriter() {
        final AsyncWriter writer = new AsyncWriter(mDefaultCache, cachePath());
        return writer;
    }

    public AsyncReader asyncReader() {
        final AsyncReader reader =
                new AsyncReader(new TimeoutReader(mDefaultCache, mValidTime), cachePath());
        return reader;
    }

    /**
     * 缓存文件删除操作
     */
    IDeleter deleter() {
        return mDeleter;
    }

    /**
     * 读缓存操作，时效性由 TimeoutReader 保证
     */
    IReader reader() {
        // A new TimeoutReader per call picks up the validity time current at that moment.
        return new TimeoutReader(mReader, mValidTime);
    }

    /**
     * 写缓存操作
     */
    IWriter writer() {
        return mWriter;
    }

    public boolean delete() {
        return delete(null);
    }

    public boolean delete(IDeleteStrategy strategy) {
        return deleter().delete(cachePath(),
                strategy == null ? IDeleteStrategy.STRATEGY_DELETE_DEFAULT : strategy);
    }

    public boolean writeBytes(byte[] content) {
        // Null content returns false before the path is resolved or the writer is reached.
        return content != null && writer().writeBytes(cachePath(), content);
    }

    public boolean writeString(String content) {
        return content != null && writer().writeString(cachePath(), content);
    }

    public boolean writeObject(Object content) {
        // Uses the runtime class, so generic type arguments are not available; the two-argument
        // overload takes an explicit Type.
        return content != null && writeObject(content, content.getClass());
    }

    public boolean writeObject(Object content, Type type) {
        return content != null && writer().writeObject(cachePath(), content, type);
    }

    public <T> T readObject(Type type) {
        return reader().readObject(cachePath(), type);
    }

    public String readString() {
        return reader().readString(cachePath());
    }

    public byte[] readBytes() {
        return reader().readBytes(cachePath());
    }

    public double fileSize(int type) {
        // These helpers act on the path directly through BaseCache, skipping the memory layer and
        // the write queue.
        return BaseCache.FileCalc.getSize(cachePath(), type);
    }

    public File cacheFile() {
        return BaseCache.getValidFile(cachePath());
    }

    public OutputStream openOutputStream() {
        return openOutputStream(false);
    }

    public OutputStream openOutputStream(boolean append) {
        return BaseCache.openOutputStream(cachePath(), append);
    }

    public InputStream openInputStream() {
        return BaseCache.openInputStream(cachePath());
    }

    public boolean touch() {
        return BaseCache.create(cachePath()) != null;
    }

    public static String combination(File root, String dir, String name) {
        // A null dir is treated as empty, so combination(new File("/r"), null, "a") gives "/r/a";
        // the result is absolute.
        return new File(new File(root, dir == null ? "" : dir), name)
                .getAbsolutePath();
    }

    public enum Format {
        /**
         * The constructor maps OBJ_STREAM to ObjectCache and OBJ_JSON, like any other value, to
         * JsonCache.
         */
        OBJ_STREAM,
        OBJ_JSON
    }
}
