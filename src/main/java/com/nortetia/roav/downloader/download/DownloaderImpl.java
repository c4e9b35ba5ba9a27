/*
 * Runs one download. connect probes the address with a Range request to learn the length and
 * whether ranges are accepted. It then builds either range tasks over splits stored in DownloadDB,
 * so progress survives, or one whole-file task, and runs each task on the executor. Batch
 * callbacks return through the BatchLoadListener methods, and once every task has an end status,
 * onTaskEnded picks one result that finish reports. Pause and cancel reach tasks already built,
 * and mCommand carries them across the connect phase so that tasks built later are not run.
 */
package com.nortetia.roav.downloader.download;

import com.nortetia.roav.downloader.LoaderConfig;
import com.nortetia.roav.downloader.LoaderInfo;
import com.nortetia.roav.downloader.batch.BatchInfo;
import com.nortetia.roav.downloader.batch.BatchLoadListener;
import com.nortetia.roav.downloader.batch.BatchLoadTask;
import com.nortetia.roav.downloader.batch.RangeLoadTaskImpl;
import com.nortetia.roav.downloader.batch.SingleLoadTaskImpl;
import com.nortetia.roav.downloader.error.DownloadException;
import com.nortetia.roav.downloader.storage.DownloadDB;
import com.nortetia.roav.downloader.utils.IOCloseUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 一个地址的下载：先连接得到长度与是否支持 Range，支持时分成 splitter 个批次（记录在 DownloadDB，
 * 可续传）并行下载，否则整体下载；汇总各批次的进度与结束状态
 */
public class DownloaderImpl implements Downloader, BatchLoadListener {

    /**
     * End statuses, compared against each task's status(); finish reports any value other than
     * completed, paused or canceled as a failure.
     */
    private static final int STATUS_COMPLETED = 1280;
    private static final int STATUS_PAUSED = 1536;
    private static final int STATUS_CANCELED = 1792;
    private static final int STATUS_FAILED = 2048;

    private final String mKey;
    private final Executor mExecutor;
    private final DownloadDB mDownloadDB;
    private final LoaderConfig mConfig;
    private final DownloaderResponse mResponse;
    private final DownloaderInfo mDownloaderInfo;
    /**
     * Filled in connect under this object's lock; readers go through tasks(), which returns a copy
     * that can be iterated while connect is still adding.
     */
    private final List<BatchLoadTask> mTasks = new ArrayList<>();

    //连接阶段收到的暂停/取消命令
    private volatile int mCommand;
    /**
     * First batch failure only; once it is set, it outranks every other outcome in onTaskEnded.
     */
    private DownloadException mFailure;

    public DownloaderImpl(String key, LoaderInfo info, Executor executor, DownloadDB downloadDB,
                          LoaderConfig config, DownloaderResponse response) {
        mKey = key;
        mExecutor = executor;
        mDownloadDB = downloadDB;
        mConfig = config;
        mResponse = response;
        mDownloaderInfo = new DownloaderInfo(info);
    }

    @Override
    public void start() {
        // Start is reported on the caller's thread, while all network work runs in connect on the
        // executor.
        mResponse.onStarted(mKey, url());
        mExecutor.execute(this::connect);
    }

    @Override
    public void pause() {
        // Set before the tasks are paused so that a connect still in progress sees it and never
        // executes the tasks it builds.
        mCommand = STATUS_PAUSED;
        for (BatchLoadTask task : tasks()) {
            task.pause();
        }
    }

    @Override
    public void cancel() {
        // Cancel follows the same path as pause, but finish then deletes the stored batches for
        // the key.
        mCommand = STATUS_CANCELED;
        for (BatchLoadTask task : tasks()) {
            task.cancel();
        }
    }

    private String url() {
        return mDownloaderInfo.getUrl();
    }

    private synchronized List<BatchLoadTask> tasks() {
        return new ArrayList<>(mTasks);
    }

    private void connect() {
        mResponse.onConnecting(mKey, url());
        long startTime = System.currentTimeMillis();
        long length;
        boolean acceptRanges;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url()).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(40000);
            // A 206 reply to bytes=0- proves range support, while a 200 reply is judged by its
            // Accept-Ranges header instead.
            connection.setRequestProperty("Range", "bytes=0-");
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                acceptRanges = true;
            } else if (code == HttpURLConnection.HTTP_OK) {
                acceptRanges = "bytes".equals(connection.getHeaderField("Accept-Ranges"));
            } else {
                throw new DownloadException(STATUS_FAILED, "Unsupported response code :" + code);
            }
            // -1 when the server sends no length, which later forces a single batch.
            length = connection.getContentLengthLong();
        } catch (IOException e) {
            finish(STATUS_FAILED, new DownloadException(STATUS_FAILED, "Connect error", e));
            return;
        } catch (DownloadException e) {
            finish(STATUS_FAILED, e);
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        mResponse.onConnected(mKey, url(), System.currentTimeMillis() - startTime, length, acceptRanges);
        mDownloaderInfo.setLength(length);

        // A positive per-download splitter overrides the configured thread count.
        int splitter = mDownloaderInfo.getSplitter() > 0 ? mDownloaderInfo.getSplitter() : mConfig.getThreadNum();
        List<BatchInfo> batches;
        try {
            // Splitting needs a known positive length; otherwise the whole body is fetched as one
            // batch.
            batches = acceptRanges && length > 0 ? rangeBatches(splitter, length) : singleBatch();
        } catch (IOException e) {
            finish(STATUS_FAILED, new DownloadException(STATUS_FAILED, "File error", e));
            return;
        }
        // Tasks are added under the same lock tasks() uses, so a concurrent pause or cancel sees
        // either none of them or all of them.
        synchronized (this) {
            for (BatchInfo batch : batches) {
                if (acceptRanges && length > 0) {
                    //已完成的批次不再请求
                    if (batch.getFinished() < batch.getEnd() - batch.getStart()) {
                        mTasks.add(new RangeLoadTaskImpl(mDownloaderInfo, batch, mDownloadDB, this));
                    }
                } else {
                    mTasks.add(new SingleLoadTaskImpl(mDownloaderInfo, batch, this));
                }
            }
        }
        // A pause or cancel received while connecting ends the download here, with tasks built but
        // never run; a paused range download keeps its batches in DownloadDB.
        if (mCommand != 0) {
            finish(mCommand, null);
        } else if (mTasks.isEmpty()) {
            finish(STATUS_COMPLETED, null);
        } else {
            for (BatchLoadTask task : tasks()) {
                mExecutor.execute(task);
            }
        }
    }

    /**
     * 库中同一地址、同样长度的批次可续传；否则重新分段写入库，并把文件预设为总长度
     */
    private List<BatchInfo> rangeBatches(int splitter, long length) throws IOException {
        // Sums stored sizes and progress: batches 0-3, 3-6 and 6-10 with 2, 3 and 0 bytes finished
        // give savedLength 10 and savedFinished 5, so a 10-byte response resumes at 5.
        List<BatchInfo> saved = mDownloadDB.getBatchInfoList(mKey);
        long savedLength = 0;
        long savedFinished = 0;
        for (BatchInfo info : saved) {
            savedLength += info.getEnd() - info.getStart();
            savedFinished += info.getFinished();
        }
        File file = new File(mDownloaderInfo.getDir(), mDownloaderInfo.getName());
        // Resumes only when records exist, they cover exactly the new length, and the target file
        // is still there.
        if (!saved.isEmpty() && savedLength == length && file.exists()) {
            mDownloaderInfo.setFinished(savedFinished);
            return saved;
        }
        // Records that do not match are dropped before the new splits are inserted.
        mDownloadDB.delete(mKey);
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            // Gives the file its full size before any batch writes to it.
            raf.setLength(length);
        } finally {
            IOCloseUtils.close(raf);
        }
        List<BatchInfo> batches = new ArrayList<>();
        // splitter must be above zero here; integer division leaves the remainder to the last
        // batch, so length 10 with splitter 3 gives part 3 and batches 0-3, 3-6 and 6-10.
        long part = length / splitter;
        for (int i = 0; i < splitter; i++) {
            long start = i * part;
            long end = i == splitter - 1 ? length : start + part;
            BatchInfo info = new BatchInfo(mKey, i, url(), start, end, 0);
            mDownloadDB.insert(info);
            batches.add(info);
        }
        return batches;
    }

    private List<BatchInfo> singleBatch() {
        // Range records for the key are removed, because a single batch is not stored.
        mDownloadDB.delete(mKey);
        List<BatchInfo> batches = new ArrayList<>();
        batches.add(new BatchInfo(mKey, 0, url(), 0));
        return batches;
    }

    @Override
    public void onLoadProgress(int id, long finished, long length) {
        // The batch id is not passed on; finished and length are forwarded exactly as the calling
        // task gives them.
        mResponse.onDownloading(mKey, url(), finished, length);
    }

    @Override
    public void onLoadCompleted(int id) {
        onTaskEnded();
    }

    @Override
    public void onLoadPaused(int id) {
        onTaskEnded();
    }

    @Override
    public void onLoadCanceled(int id) {
        onTaskEnded();
    }

    @Override
    public void onLoadFailed(int id, DownloadException e) {
        //一个批次失败时暂停其它批次，保存它们的进度
        if (mFailure == null) {
            mFailure = e;
            for (BatchLoadTask task : tasks()) {
                task.pause();
            }
        }
        // The failed task then goes through the same end check as every other task.
        onTaskEnded();
    }

    /**
     * 批次任务在本监听器的锁内调用；所有批次结束后按 失败、取消、暂停、完成 的顺序汇报一次
     */
    private void onTaskEnded() {
        boolean canceled = false;
        boolean paused = false;
        for (BatchLoadTask task : tasks()) {
            int status = task.status();
            if (status == STATUS_CANCELED) {
                canceled = true;
            } else if (status == STATUS_PAUSED) {
                paused = true;
            } else if (status != STATUS_COMPLETED && status != STATUS_FAILED) {
                // Some task has not reached an end status, so reporting waits for a later
                // callback.
                return;
            }
        }
        // Example: with one task canceled and one paused the result is canceled, while a stored
        // failure outranks both.
        finish(mFailure != null ? STATUS_FAILED : canceled ? STATUS_CANCELED
                : paused ? STATUS_PAUSED : STATUS_COMPLETED, mFailure);
    }

    private void finish(int status, DownloadException e) {
        switch (status) {
            case STATUS_COMPLETED:
                // Completion and cancel clear the stored batches; pause and failure leave them in
                // place so a later run with the same length can resume.
                mDownloadDB.delete(mKey);
                mResponse.onCompleted(mKey, url(),
                        new File(mDownloaderInfo.getDir(), mDownloaderInfo.getName()).getAbsolutePath());
                break;
            case STATUS_PAUSED:
                mResponse.onPaused(mKey, url());
                break;
            case STATUS_CANCELED:
                mDownloadDB.delete(mKey);
                mResponse.onCanceled(mKey, url());
                break;
            default:
                mResponse.onFailed(mKey, url(), e);
                break;
        }
    }
}
