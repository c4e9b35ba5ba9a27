/*
 * Background service that downloads files on request and reports progress as events. Callers start
 * it with an intent carrying an action, a URL, a target directory and a file name. onStartCommand
 * passes starts to LoaderExecutor and stops to its cancel. Each listener callback becomes a
 * DownloadEvent posted on the default EventBus and keyed by the requested URL, so subscribers
 * match events to downloads by URL.
 */
package com.nortetia.roav.spectrum.ota;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.qc.app.common.event.AppLogs;
import com.nortetia.roav.base.util.FileUtil;
import com.nortetia.roav.downloader.LoaderExecutor;
import com.nortetia.roav.downloader.LoaderInfo;
import com.nortetia.roav.downloader.LoaderListener;
import com.nortetia.roav.downloader.error.DownloadException;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DownloadService extends Service {

    public static String TAG = "DownloadService";

    public static final String EXTRA_ACTION = "extra_action";
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_FILE_PATH = "extra_file_path";
    public static final String EXTRA_FILE_NAME = "extra_file_name";

    public static final int ACTION_UNKNOWN = -1;
    public static final int ACTION_START_DOWNLOAD = 0;
    public static final int ACTION_STOP_DOWNLOAD = 1;

    private LoaderExecutor mExecutor;

    private Map<String,String> downloadKeyMap = new HashMap<>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The shared executor is set up with the application once per service creation, before any
        // command arrives.
        mExecutor = LoaderExecutor.getInstance();
        mExecutor.init(getApplication());
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system may pass when it restarts the service, is ignored; so is
        // any action other than start and stop.
        if (intent != null) {
            int action = intent.getIntExtra(EXTRA_ACTION, ACTION_UNKNOWN);
            String url = intent.getStringExtra(EXTRA_URL);
            String filePath = intent.getStringExtra(EXTRA_FILE_PATH);
            String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
            switch (action) {
                case ACTION_START_DOWNLOAD:
                    startDownload(url, filePath, fileName);
                    break;
                case ACTION_STOP_DOWNLOAD:
                    stopDownload(url);
                    break;
            }
        }
        // The return value is whatever the base Service returns, so restart behaviour follows the
        // platform default.
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload(final String url, String filePath, String fileName) {
        LoaderInfo info = new LoaderInfo.Builder()
                .url(url)
                .dir(filePath)
                .name(fileName)
                .splitter(5)
                .build();
        // The target directory is created before the executor starts writing into it.
        FileUtil.createDir(filePath);
        mExecutor.download(info, new LoaderListener() {
            @Override
            public void onStarted(String key) {
                // The loader's own key is ignored; every event carries the URL captured when this
                // download began.
                AppLogs.i(TAG, "onStarted: " + url);
                EventBus.getDefault().post(new DownloadEvent(url, DownloadEvent.ACTION_ONSTARTED));

            }

            @Override
            public void onConnecting(String key) {
                AppLogs.i(TAG, "onConnecting: " + url);
                EventBus.getDefault().post(new DownloadEvent(url, DownloadEvent.ACTION_ONCONNECTING));
            }

            @Override
            public void onConnected(String key, long total, long length, boolean isRangeSupport) {
                AppLogs.i(TAG, "onConnected: " + url);
                EventBus.getDefault().post(new DownloadEvent(url, DownloadEvent.ACTION_ONCONNECTED));
            }

            @Override
            public void onDownloading(String key, long finished, long length, int percent) {
                // Logs every progress tick. This is the only callback that copies percent into the
                // event, as its process value.
                AppLogs.i(TAG, "onDownloading: " + percent + ":" + url);
                DownloadEvent event = new DownloadEvent(url, DownloadEvent.ACTION_ONDOWNLOADING);
                event.setProcess(percent);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onCompleted(String key, String filePath) {
                AppLogs.i(TAG, "onCompleted: " + url);
                EventBus.getDefault().post(new DownloadEvent(url, DownloadEvent.ACTION_ONCOMPLETED));
            }

            @Override
            public void onPaused(String key) {
                AppLogs.i(TAG, "onPaused: " + url);
                EventBus.getDefault().post(new DownloadEvent(url, DownloadEvent.ACTION_ONPAUSED));
            }

            @Override
            public void onCanceled(String key) {
                AppLogs.i(TAG, "onCanceled: " + url);
                EventBus.getDefault().post(new DownloadEvent(url, DownloadEvent.ACTION_ONCANCELED));
            }

            @Override
            public void onFailed(String key, DownloadException e) {
                // The exception is printed but not put into the event, so subscribers learn only
                // that the download failed.
                e.printStackTrace();
                AppLogs.i(TAG, "onFailed: " + url);
                EventBus.getDefault().post(new DownloadEvent(url, DownloadEvent.ACTION_ONFAILED));
            }
        });
    }

    private void stopDownload(String url) {
        // Cancels by URL, the same value callers put in EXTRA_URL.
        mExecutor.cancel(url);
    }

    /**
     * Non-static inner class, so each event keeps a reference to the service that created it.
     */
    public class DownloadEvent {

        public static final int ACTION_UNKNOW = -1;
        public static final int ACTION_ONSTARTED = 0;
        public static final int ACTION_ONCONNECTING = 1;
        public static final int ACTION_ONCONNECTED = 2;
        public static final int ACTION_ONDOWNLOADING = 3;
        public static final int ACTION_ONCOMPLETED = 4;
        public static final int ACTION_ONPAUSED = 5;
        public static final int ACTION_ONCANCELED = 6;
        public static final int ACTION_ONFAILED = 7;

        /**
         * Each action constant matches one LoaderListener callback; ACTION_UNKNOW is only the
         * default before the constructor sets a value.
         */
        private int mAction = ACTION_UNKNOW;

        private String mUrl;

        /**
         * Stays 0 for every action except ACTION_ONDOWNLOADING.
         */
        private int process = 0;

        public DownloadEvent(String url, int action) {
            mUrl = url;
            mAction = action;
        }

        public int getProcess() {
            return process;
        }

        public void setProcess(int process) {
            this.process = process;
        }

        public int getAction() {
            return mAction;
        }

        public void setAction(int action) {
            mAction = action;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String url) {
            mUrl = url;
        }
    }
}
