/*
 * Stores and queries per-batch download progress rows by delegating every call to one
 * BatchInfoDao. The three writes share this object's lock, so they never interleave with each
 * other. The reads take no lock and can run alongside a write.
 */
package com.nortetia.roav.downloader.storage;

import android.content.Context;

import com.nortetia.roav.downloader.batch.BatchInfo;
import com.nortetia.roav.downloader.storage.db.BatchInfoDao;

import java.util.List;

public class DownloadDB {

    private final BatchInfoDao mBatchInfoDao;

    public DownloadDB(Context context) {
        mBatchInfoDao = new BatchInfoDao(context);
    }

    /**
     * Insert, delete and update are synchronized on the same instance, so a second writer waits
     * until the current write has finished.
     */
    public synchronized void insert(BatchInfo batchInfo) {
        mBatchInfoDao.insert(batchInfo);
    }

    public synchronized void delete(String key) {
        mBatchInfoDao.delete(key);
    }

    public synchronized void update(String key, int id, long finished) {
        mBatchInfoDao.update(key, id, finished);
    }

    public List<BatchInfo> getBatchInfoList(String key) {
        return mBatchInfoDao.getBatchInfoList(key);
    }

    public List<BatchInfo> getBatchInfoList() {
        return mBatchInfoDao.getBatchInfoList();
    }

    public boolean exists(String key, int id) {
        return mBatchInfoDao.exists(key, id);
    }

}
