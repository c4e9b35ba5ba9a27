/*
 * Downloads one batch of a file on a pool thread. run() connects with HTTP GET, checks the
 * response code, opens the local file at start plus finished, then copies the stream while
 * reporting progress. It ends by reporting completion, pause, cancel or failure to the shared
 * BatchLoadListener. pause() and cancel() only set a volatile command that the copy loop polls.
 * Subclasses supply the expected response code, the headers, the target file, and hooks for
 * preparing and for saving progress.
 */
package com.nortetia.roav.downloader.batch;

import android.os.Process;

import com.nortetia.roav.downloader.download.DownloaderInfo;
import com.nortetia.roav.downloader.error.DownloadException;
import com.nortetia.roav.downloader.utils.IOCloseUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

/**
 * 批次/单次下载任务实现
 * <p>
 * 状态码：1024 连接中，1280 完成，1536 暂停，1792 取消，2048 失败
 */
public abstract class BatchLoadTaskImpl implements BatchLoadTask {

    private final DownloaderInfo mDownloaderInfo;
    private final BatchInfo mBatchInfo;
    private final BatchLoadListener mBatchLoadListener;

    //内部控制命令
    private volatile int mCommend;
    //下载状态
    private volatile int mStatus;

    public BatchLoadTaskImpl(DownloaderInfo downloaderInfo,
                             BatchInfo batchInfo,
                             BatchLoadListener batchLoadListener) {
        mDownloaderInfo = downloaderInfo;
        mBatchInfo = batchInfo;
        mBatchLoadListener = batchLoadListener;
    }

    @Override
    public void pause() {
        mCommend = 1536;
    }

    @Override
    public void cancel() {
        mCommend = 1792;
    }

    @Override
    public int status() {
        return mStatus;
    }

    @Override
    public void run() {
        // Lowers this worker thread's priority before any network or file work starts.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        //初步工作
        onPreload(mBatchInfo);
        // Set only after onPreload returns, so status() reads 0 while the subclass's preparation
        // is still running.
        mStatus = 1024;

        HttpURLConnection httpConnection = null;
        InputStream input = null;
        RandomAccessFile raf = null;
        try {
            //连接
            httpConnection = connect(mBatchInfo.getUrl());

            //输入流
            input = openStream(httpConnection);

            //输出流
            raf = openFile();

            //执行下载任务
            transferData(input, raf);

            //完成
            synchronized (mBatchLoadListener) {
                // Status and callback are set under the listener's lock, the same lock that guards
                // the shared total progress, so batch tasks sharing one listener report one at a
                // time.
                mStatus = 1280;
                mBatchLoadListener.onLoadCompleted(mBatchInfo.getId());
            }
        } catch (DownloadException e) {
            // Only DownloadException is caught here; the finally block still closes the stream,
            // the file and the connection.
            handleDownloadException(e);
        } finally {
            IOCloseUtils.close(input);
            IOCloseUtils.close(raf);
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
    }

    private HttpURLConnection connect(String url) throws DownloadException {
        URL requestUrl;
        try {
            requestUrl = new URL(url);
        } catch (MalformedURLException e) {
            throw new DownloadException(2048, "Bad url.", e);
        }

        HttpURLConnection httpConnection = null;
        try {
            httpConnection = (HttpURLConnection) requestUrl.openConnection();
            // A 3-second connect timeout and a 40-second read timeout; a stalled read holds off a
            // pause or cancel until it returns or times out.
            httpConnection.setConnectTimeout(3000);
            httpConnection.setReadTimeout(40000);
            httpConnection.setRequestMethod("GET");
            setHeaders(httpConnection);

            int responseCode = httpConnection.getResponseCode();

            // Any code other than the subclass's expected one fails the batch with 2048, for
            // example 206 when a whole-file download expects 200.
            if (responseCode != getResponseCode()) {
                httpConnection.disconnect();
                throw new DownloadException(2048, "Unsupported response code :" + responseCode);
            }
            return httpConnection;
        } catch (ProtocolException e) {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            throw new DownloadException(2048, "Protocol error", e);
        } catch (IOException e) {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            throw new DownloadException(2048, "IO error", e);
        }
    }

    private InputStream openStream(HttpURLConnection httpConnection) throws DownloadException {
        try {
            return httpConnection.getInputStream();
        } catch (IOException e) {
            throw new DownloadException(2048, "Http get inputStream error", e);
        }
    }

    private RandomAccessFile openFile() throws DownloadException {
        try {
            // Resumes writing where this batch stopped; for example, start 500 with 120 finished
            // opens the file at 620.
            long position = mBatchInfo.getStart() + mBatchInfo.getFinished();
            return getFile(mDownloaderInfo.getDir(), mDownloaderInfo.getName(), position);
        } catch (IOException e) {
            throw new DownloadException(2048, "File error", e);
        }
    }

    private void setHeaders(HttpURLConnection httpConnection) {
        Map<String, String> headers = getHeaders(mBatchInfo);
        if (headers != null) {
            for (String key : headers.keySet()) {
                httpConnection.setRequestProperty(key, headers.get(key));
            }
        }
    }

    private void transferData(InputStream input, RandomAccessFile raf) throws DownloadException {
        final byte[] data = new byte[8192];
        while (true) {
            // The command is polled once per chunk, before each read of up to 8192 bytes.
            checkPausedOrCanceled();

            int len;
            try {
                if ((len = input.read(data)) == -1) {
                    break;
                }
                raf.write(data, 0, len);
                // The batch's own count is updated outside the lock because only this task writes
                // it; the total in mDownloaderInfo is shared and changes only under the lock.
                mBatchInfo.setFinished(mBatchInfo.getFinished() + len);
                synchronized (mBatchLoadListener) {
                    mDownloaderInfo.setFinished(mDownloaderInfo.getFinished() + len);
                    mBatchLoadListener.onLoadProgress(mBatchInfo.getId(),
                            mDownloaderInfo.getFinished(), mDownloaderInfo.getLength());
                }
            } catch (IOException e) {
                // Read or write IO errors become failures with code 2048, which also saves
                // progress.
                throw new DownloadException(2048, e);
            }
        }
    }

    private void handleDownloadException(DownloadException e) {
        // Only 1536, 1792 and 2048 are handled; any other code leaves the status and the listener
        // untouched.
        switch (e.getErrorCode()) {

            case 1536:
                // Pause and failure save progress through onConfigSaved so a later run can resume;
                // cancel does not save.
                onConfigSaved(mBatchInfo);
                synchronized (mBatchLoadListener) {
                    mStatus = 1536;
                    mBatchLoadListener.onLoadPaused(mBatchInfo.getId());
                }
                break;

            case 1792:
                synchronized (mBatchLoadListener) {
                    mStatus = 1792;
                    mBatchLoadListener.onLoadCanceled(mBatchInfo.getId());
                }
                break;

            case 2048:
                onConfigSaved(mBatchInfo);
                synchronized (mBatchLoadListener) {
                    mStatus = 2048;
                    mBatchLoadListener.onLoadFailed(mBatchInfo.getId(), e);
                }
                break;
        }
    }

    private void checkPausedOrCanceled() throws DownloadException {
        if (mCommend == 1792) {
            throw new DownloadException(1792, "Download canceled!");
        }
        if (mCommend == 1536) {
            throw new DownloadException(1536, "Download paused!");
        }
    }

    //开始下载前调用
    protected abstract void onPreload(BatchInfo info);

    //暂停或失败时记录进度
    protected abstract void onConfigSaved(BatchInfo info);

    //期望的响应码
    protected abstract int getResponseCode();

    //头部信息
    protected abstract Map<String, String> getHeaders(BatchInfo info);

    //本地文件
    protected abstract RandomAccessFile getFile(String dir, String name, long position) throws IOException;
}
