package com.zenvaria.app.roav.fmplayer_f2.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.zenvaria.app.roav.fmplayer_f3.bean.OtaUpdateInfo;
import com.zenvaria.app.roav.fmplayer_f3.bean.UpdateInfo;
import com.zenvaria.app.roav.fmplayer_f3.listener.OnUpdateListener;
import com.zenvaria.app.roav.fmplayer_f3.utils.Utils;
import com.qc.app.library.utils.other.OkHttpUtils;
import com.squareup.okhttp.Response;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

public class DownLoadTask {

    private static final String APP_SUFFIX = ".apk";
    private static final String OTA_SUFFIX = ".OTA";
    /**
     * APK files go under Roav/Apk and OTA files under Roav_f2/OTA, both below the root of external
     * storage.
     */
    private static final String APK_PATH = Environment.getExternalStorageDirectory().getPath() + "/Roav/Apk";
    private static final String OTA_PATH = Environment.getExternalStorageDirectory().getPath() + "/Roav_f2/OTA";

    /**
     * Each start replaces the stored task without cancelling the earlier one, so finishDownload
     * can only reach the latest task of each kind.
     */
    private AsyncDownLoad asyncDownLoad;
    private AsyncDownLoadOTA asyncDownLoadOTA;

    public enum DownloadType {
        OTA,
        APK
    }

    private OnUpdateListener updateListener;
    /**
     * Set from the background thread before writing begins, so after a failed or cancelled run it
     * still names the partial file.
     */
    private String downloadDataPath;
    private DownloadType type;

    public void startDownload(DownloadType type, UpdateInfo updateInfo) {
        this.type = type;
        asyncDownLoad = new AsyncDownLoad();
        asyncDownLoad.execute(updateInfo);
    }

    public void startDownloadOta(DownloadType type, OtaUpdateInfo updateInfo) {
        this.type = type;
        asyncDownLoadOTA = new AsyncDownLoadOTA();
        asyncDownLoadOTA.execute(updateInfo);
    }

    public String getDownloadDataPath() {
        return downloadDataPath;
    }

    /**
     * cancel(true) interrupts the task, and the read loop also checks isCancelled. A cancelled
     * AsyncTask does not call onPostExecute, so onFinishDownload is not fired.
     */
    public void finishDownload() {
        if (type == DownloadType.APK) {
            if (asyncDownLoad != null) {
                asyncDownLoad.cancel(true);
            }
        } else {
            if (asyncDownLoadOTA != null) {
                asyncDownLoadOTA.cancel(true);
            }
        }
    }

    private String getSuffixByType() {
        return type == DownloadType.APK ? APP_SUFFIX : OTA_SUFFIX;
    }

    private String getDownloadPathByType() {
        return type == DownloadType.APK ? APK_PATH : OTA_PATH;
    }

    /**
     * Null-safe and ignores IOException. It runs in the finally blocks after the explicit close
     * calls, and closing a Closeable a second time has no effect.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void setUpdateListener(OnUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public void installApk(Context mContext) {
        if (mContext != null) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse("file://" + downloadDataPath);
            i.setDataAndType(data, "application/vnd.android.package-archive");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        } else {
            Log.e("NullPointerException", "The context must not be null.");
        }
    }

    private class AsyncDownLoad extends AsyncTask<UpdateInfo, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(UpdateInfo... params) {
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try {
                Response response = OkHttpUtils.getAsyn(params[0].getApkUrl());
                // On a non-success status, the body is closed, the error is reported, and false is
                // returned, so onPostExecute sends no finish callback.
                if (!response.isSuccessful()) {
                    response.body().close();
                    if (updateListener != null) {
                        updateListener.onDownloadError();
                    }
                    return false;
                }
                inputStream = response.body().byteStream();
                long total = response.body().contentLength();
                String apkName = params[0].getAppName();
                // Example: for an OTA download the name is appName + ".OTA". For an APK with app
                // name "Roav" and version "1.2", the name is "Roav1.2.apk".
                if (type == DownloadType.OTA) {
                    apkName = apkName + getSuffixByType();
                } else {
                    apkName = apkName + params[0].getVersionName() + getSuffixByType();
                }
                File savePath = new File(getDownloadPathByType());
                if (!savePath.exists()) {
                    savePath.mkdirs();
                }
                File apkFile = new File(savePath, apkName);
                downloadDataPath = apkFile.getAbsolutePath();
                // An earlier file with the same name is deleted so the new download starts from an
                // empty file.
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                fos = new FileOutputStream(apkFile);
                byte[] buf = new byte[1024];
                int length = 0;
                int count = 0;
                // The loop stops at end of stream or on cancellation, and a cancelled run leaves a
                // partial file.
                while (!isCancelled() && (length = inputStream.read(buf)) != -1) {
                    fos.write(buf, 0, length);
                    count += length;
                    // Example: 512000 of 1024000 bytes gives 50. An unknown length (contentLength
                    // not above 0) keeps reporting 0.
                    int progress = total > 0 ? (int) ((float) count / total * 100) : 0;
                    // The callback runs on the background thread for each chunk of up to 1 KB, not
                    // through publishProgress, so the listener handles its own threading.
                    if (updateListener != null) {
                        updateListener.onDownloading(progress);
                    }
                }
                inputStream.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                if (updateListener != null) {
                    updateListener.onDownloadError();
                }
                return false;
            } finally {
                closeQuietly(inputStream);
                closeQuietly(fos);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean flag) {
            // The flag is true only when the loop ended without an IOException.
            if (flag && updateListener != null) {
                updateListener.onFinishDownload();
            }
        }
    }

    /**
     * Works the same as AsyncDownLoad but takes an OtaUpdateInfo and also reports the remaining
     * time.
     */
    private class AsyncDownLoadOTA extends AsyncTask<OtaUpdateInfo, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(OtaUpdateInfo... params) {
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try {
                Response response = OkHttpUtils.getAsyn(params[0].getApkUrl());
                if (!response.isSuccessful()) {
                    response.body().close();
                    if (updateListener != null) {
                        updateListener.onDownloadError();
                    }
                    return false;
                }
                inputStream = response.body().byteStream();
                long total = response.body().contentLength();
                String apkName = params[0].getAppName();
                if (type == DownloadType.OTA) {
                    apkName = apkName + getSuffixByType();
                } else {
                    apkName = apkName + params[0].getVersionName() + getSuffixByType();
                }
                File savePath = new File(getDownloadPathByType());
                if (!savePath.exists()) {
                    savePath.mkdirs();
                }
                File apkFile = new File(savePath, apkName);
                downloadDataPath = apkFile.getAbsolutePath();
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                fos = new FileOutputStream(apkFile);
                byte[] buf = new byte[1024];
                int length = 0;
                int count = 0;
                // Start time for the speed estimate. The +1 in the divisor below keeps the first
                // division from being by zero nanoseconds.
                long start = System.nanoTime();
                while (!isCancelled() && (length = inputStream.read(buf)) != -1) {
                    fos.write(buf, 0, length);
                    count += length;
                    int progress = total > 0 ? (int) ((float) count / total * 100) : 0;

                    // Speed is the bytes so far over the elapsed nanoseconds times the given
                    // constant, then times 1000, rounded half-up to one decimal place.
                    double speed = 953.67431640625 * count / (System.nanoTime() - start + 1);
                    BigDecimal speed_b = new BigDecimal(speed).multiply(new BigDecimal(1000)).setScale(1, BigDecimal.ROUND_HALF_UP);
                    double remainingSize = (total - count) / 1000.0;
                    // Rounding mode 0 is ROUND_UP, and the quotient keeps the scale of
                    // remainingSize, the kilobytes still to download; intValue then drops any
                    // fraction.
                    BigDecimal b = new BigDecimal(remainingSize).divide(speed_b, 0);
                    if (updateListener != null) {
                        updateListener.onDownloading(progress);
                        // Remaining time is reported only when the content length is known; the
                        // whole-number result is multiplied by 1000 before it goes to
                        // Utils.showTime.
                        if (total > 0) {
                            updateListener.onRemainingTime(Utils.showTime(b.intValue() * 1000));
                        }
                    }
                }
                inputStream.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                if (updateListener != null) {
                    updateListener.onDownloadError();
                }
                return false;
            } finally {
                closeQuietly(inputStream);
                closeQuietly(fos);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean flag) {
            if (flag && updateListener != null) {
                updateListener.onFinishDownload();
            }
        }
    }
}
