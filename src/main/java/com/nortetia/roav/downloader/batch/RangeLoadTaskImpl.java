/*
 * Fills the base batch task's hooks for ranged requests. A DB row is added for the batch if it has
 * none, and finished bytes are stored on each config save. The expected status is 206 Partial
 * Content. The Range header starts after the bytes already done, and the file is opened for
 * writing at the given position.
 */
package com.nortetia.roav.downloader.batch;

import com.nortetia.roav.downloader.download.DownloaderInfo;
import com.nortetia.roav.downloader.storage.DownloadDB;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * 分段下载任务：以 Range 请求批次 [start, end) 中未完成的部分，进度保存在 DownloadDB
 */
public class RangeLoadTaskImpl extends BatchLoadTaskImpl {

    private final DownloadDB mDownloadDB;

    public RangeLoadTaskImpl(DownloaderInfo downloaderInfo,
                             BatchInfo batchInfo,
                             DownloadDB downloadDB,
                             BatchLoadListener batchLoadListener) {
        super(downloaderInfo, batchInfo, batchLoadListener);
        mDownloadDB = downloadDB;
    }

    @Override
    protected void onPreload(BatchInfo info) {
        // Inserts only when no row exists, so a resumed batch keeps its saved progress.
        if (!mDownloadDB.exists(info.getKey(), info.getId())) {
            mDownloadDB.insert(info);
        }
    }

    @Override
    protected void onConfigSaved(BatchInfo info) {
        mDownloadDB.update(info.getKey(), info.getId(), info.getFinished());
    }

    @Override
    protected int getResponseCode() {
        return 206;
    }

    @Override
    protected Map<String, String> getHeaders(BatchInfo info) {
        Map<String, String> headers = new HashMap<>();
        // HTTP range ends are inclusive, hence end - 1; start 1000, finished 200 and end 2000 give
        // bytes=1200-1999.
        headers.put("Range", "bytes=" + (info.getStart() + info.getFinished()) + "-" + (info.getEnd() - 1));
        return headers;
    }

    @Override
    protected RandomAccessFile getFile(String dir, String name, long position) throws IOException {
        // Mode rwd writes each content update to the device synchronously.
        RandomAccessFile raf = new RandomAccessFile(new File(dir, name), "rwd");
        // Seeking does not truncate the file, so bytes already written by other batches stay in
        // place.
        raf.seek(position);
        return raf;
    }
}
