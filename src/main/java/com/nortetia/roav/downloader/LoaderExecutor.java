/*
 * Runs downloads through one process-wide instance. init() creates the database, the config and a
 * fixed thread pool, download() builds a DownloaderImpl for each URL key and registers it in a
 * map, and pause() and cancel() look it up by the same key. Each downloader reports through a
 * DownloaderHandler bound to the main-looper Handler, which also receives this instance as the
 * IOver callback that removes the key. init() must run before download(), delete() or
 * getDownloadInfo().
 */
package com.nortetia.roav.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nortetia.roav.downloader.batch.BatchInfo;
import com.nortetia.roav.downloader.callback.DownloaderHandler;
import com.nortetia.roav.downloader.callback.DownloaderResponseImpl;
import com.nortetia.roav.downloader.download.Downloader;
import com.nortetia.roav.downloader.download.DownloaderImpl;
import com.nortetia.roav.downloader.download.DownloaderInfo;
import com.nortetia.roav.downloader.download.DownloaderResponse;
import com.nortetia.roav.downloader.storage.DownloadDB;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LoaderExecutor implements DownloaderResponse.IOver {

    /**
     * Maps URL hash keys to in-flight downloaders. An entry stays until onOver removes it, and
     * while it stays a second download of the same URL is not started.
     */
    private final HashMap<String, Downloader> mDownloaderMap;

    private final Handler mHandler;

    private boolean hasInit;
    private DownloadDB mDownloadDB;
    private Executor mExecutor;
    private LoaderConfig mLoaderConfig;

    public static LoaderExecutor getInstance() {
        return Singleton.INSTANCE;
    }

    private LoaderExecutor() {
        mDownloaderMap = new HashMap<>();
        // Bound to the main looper, so anything posted through it runs on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onOver(String key) {
        mDownloaderMap.remove(key);
    }

    /**
     * 使用默认配置初始化
     */
    public void init(Context context) {
        init(context, new LoaderConfig());
    }

    public void init(Context context, LoaderConfig config) {
        // Only the first call takes effect; a later call with a different config is ignored.
        if (!hasInit) {
            mLoaderConfig = config;
            mDownloadDB = new DownloadDB(context);
            mExecutor = Executors.newFixedThreadPool(config.getMaxThreadNum());
            hasInit = true;
        }
    }

    public String download(LoaderInfo info, LoaderListener loaderListener) {
        String url = info.url();
        download(url, info, loaderListener);
        return url;
    }

    /**
     * 以URL的hash为key，同一URL正在下载时不重复启动
     */
    private void download(String url, LoaderInfo info, LoaderListener loaderListener) {
        String key = hashKey(url);
        // A repeated request for a URL already in flight returns without registering the new
        // listener.
        if (!mDownloaderMap.containsKey(key)) {
            // mDownloadDB is set only by init(), so this null check detects a missing init.
            if (mDownloadDB != null) {
                DownloaderHandler downloaderHandler = new DownloaderHandler(mHandler, this, loaderListener);
                DownloaderResponseImpl response = new DownloaderResponseImpl(downloaderHandler, mLoaderConfig);
                Downloader downloader = new DownloaderImpl(key, info, mExecutor, mDownloadDB, mLoaderConfig, response);
                mDownloaderMap.put(key, downloader);
                downloader.start();
            } else {
                throw new IllegalArgumentException("Must be initialized first!");
            }
        }
    }


    public void pause(String url) {
        String key = hashKey(url);
        if (mDownloaderMap.containsKey(key)) {
            Downloader downloader = mDownloaderMap.get(key);
            if (downloader != null) {
                downloader.pause();
            }
        }
    }

    public void cancel(String url) {
        String key = hashKey(url);
        if (mDownloaderMap.containsKey(key)) {
            Downloader downloader = mDownloaderMap.get(key);
            if (downloader != null) {
                downloader.cancel();
            }
        }
    }

    public void delete(String url) {
        mDownloadDB.delete(hashKey(url));
    }

    //返回下载进度
    public DownloaderInfo getDownloadInfo(LoaderInfo loaderInfo) {
        String key = hashKey(loaderInfo.url());
        List<BatchInfo> batchInfoList = mDownloadDB.getBatchInfoList(key);
        DownloaderInfo downloaderInfo = null;
        // Sums over the stored batches. For example, batches 0-500 with 200 finished and 500-1000
        // with 100 finished give finished 300 and length 1000. No records gives null.
        if (!batchInfoList.isEmpty()) {
            long finished = 0;
            long length = 0;
            for (BatchInfo info : batchInfoList) {
                finished += info.getFinished();
                length += info.getEnd() - info.getStart();
            }
            downloaderInfo = new DownloaderInfo(loaderInfo);
            downloaderInfo.setFinished(finished);
            downloaderInfo.setLength(length);
        }
        return downloaderInfo;
    }

    private String hashKey(String url) {
        if (url == null) {
            throw new IllegalArgumentException("Key can't be null !");
        }
        // The key is the decimal string of String.hashCode(), so distinct URLs with equal hash
        // codes share one key.
        return String.valueOf(url.hashCode());
    }

    private static final class Singleton {
        static final LoaderExecutor INSTANCE = new LoaderExecutor();
    }
}
