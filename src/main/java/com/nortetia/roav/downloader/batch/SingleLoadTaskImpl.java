/*
 * Downloads a whole file in one pass: it expects HTTP 200, sends no extra headers, saves no
 * progress, and always writes from the first byte.
 */
package com.nortetia.roav.downloader.batch;

import com.nortetia.roav.downloader.download.DownloaderInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

public class SingleLoadTaskImpl extends BatchLoadTaskImpl {

    public SingleLoadTaskImpl(DownloaderInfo downloaderInfo,
                              BatchInfo batchInfo,
                              BatchLoadListener batchLoadListener) {
        super(downloaderInfo, batchInfo, batchLoadListener);
    }

    @Override
    protected void onPreload(BatchInfo info) {
    }

    @Override
    protected void onConfigSaved(BatchInfo info) {
    }

    @Override
    protected int getResponseCode() {
        return 200;
    }

    @Override
    protected Map<String, String> getHeaders(BatchInfo info) {
        return null;
    }

    /**
     * The position argument is ignored, so a resumed whole-file download restarts at offset 0 even
     * when start plus finished is 620.
     */
    @Override
    protected RandomAccessFile getFile(String dir, String name, long position) throws IOException {
        File file = new File(dir, name);
        // Mode rwd writes every update of the file content to the storage device synchronously.
        RandomAccessFile raf = new RandomAccessFile(file, "rwd");
        //完整下载总是从文件开头写入
        raf.seek(0L);
        return raf;
    }
}
