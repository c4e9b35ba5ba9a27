/*
 * Downloads an app package or an OTA firmware file to external storage on a background AsyncTask
 * and reports progress to an OnUpdateListener. startDownload and startDownloadOta record the
 * download type, which chooses the target directory and file suffix, then run AsyncDownLoad or
 * AsyncDownLoadOTA. Both tasks work the same way; the OTA one also reports an estimated remaining
 * time. The path of the file being written is kept in downloadDataPath, which installApk uses to
 * open the package installer, and finishDownload cancels the task for the current type.
 */
package com.zenvaria.app.roav.fmplayer_f3.update;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

public class DownLoadTask {

    private final static String APP_SUFFIX = ".apk";
    private final static String OTA_SUFFIX = ".OTA";

    /**
     * APK files go to Roav/Apk and OTA files to Roav_f3/OTA under external storage.
     */
    private final static String APK_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/Roav/Apk";
    private final static String OTA_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/Roav_f3/OTA";

    private AsyncDownLoad asyncDownLoad;
    private AsyncDownLoadOTA asyncDownLoadOTA;
    private String downloadDataPath;
    /**
     * Shared by both tasks and overwritten by each start call, so it decides the naming, the
     * directory and which task finishDownload cancels.
     */
    private DownloadType type;
    private OnUpdateListener updateListener;

    public enum DownloadType{
        OTA,
        APK
    }

    public void startDownload(DownloadType type,UpdateInfo updateInfo){
        this.type = type;
        asyncDownLoad =new AsyncDownLoad();
        asyncDownLoad.execute(updateInfo);
    }

    public void startDownloadOta(DownloadType type,OtaUpdateInfo updateInfo){
        this.type = type;
        asyncDownLoadOTA =new AsyncDownLoadOTA();
        asyncDownLoadOTA.execute(updateInfo);
    }

    public String getDownloadDataPath() {
        return downloadDataPath;
    }

    public void finishDownload(){
        if(type == DownloadType.APK){
            if(asyncDownLoad !=null){
                asyncDownLoad.cancel(true);
            }
        }else{
            if(asyncDownLoadOTA !=null){
                asyncDownLoadOTA.cancel(true);
            }
        }
    }

    private String getSuffixByType(){
        return type == DownloadType.APK ?APP_SUFFIX: OTA_SUFFIX;
    }

    private String getDownloadPathByType(){
        return type == DownloadType.APK ?APK_PATH: OTA_PATH;
    }

    public void setUpdateListener(OnUpdateListener updateListener){
        this.updateListener = updateListener;
    }

    /**
     * Both paths are made canonical, so a name such as "../x.apk" that would land outside dir
     * fails the prefix check and throws. The added separator stops a sibling such as "Apk2" from
     * passing as inside "Apk".
     */
    private static File resolveInDir(File dir, String name) throws IOException {
        File target = new File(dir, name);
        String base = dir.getCanonicalPath();
        if (!target.getCanonicalPath().startsWith(base + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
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

    private class AsyncDownLoad extends AsyncTask<UpdateInfo,Integer,Boolean>{

        @Override
        protected Boolean doInBackground(UpdateInfo... params) {
            try {
                // OkHttpUtils.getAsyn returns the Response here, and its body is read on this
                // background thread.
                Response response = OkHttpUtils.getAsyn(params[0].getApkUrl());

                // A failed HTTP status closes the body, reports an error and returns false, so
                // onPostExecute sends no finish callback.
                if (!response.isSuccessful()) {
                    response.body().close();
                    if (updateListener != null) {
                        updateListener.onDownloadError();
                    }
                    return false;
                }
                InputStream inputStream = response.body().byteStream();
                long total = response.body().contentLength();
                String apkName = params[0].getAppName();
                // OTA files are named app name plus ".OTA"; APK files also get the version, so
                // "App" and "2.1" give "App2.1.apk".
                if (type == DownloadType.OTA) {
                    apkName = apkName + getSuffixByType();
                } else {
                    apkName = apkName + params[0].getVersionName() + getSuffixByType();
                }
                File file = new File(getDownloadPathByType());
                if (!file.exists()) {// 目录不存在，创建之
                    file.mkdirs();
                }
                File apkFile;
                try {
                    // A rejected name closes the stream before rethrowing, and the outer catch
                    // then reports the download error.
                    apkFile = resolveInDir(file, apkName);
                } catch (IOException e) {
                    inputStream.close();
                    throw e;
                }
                downloadDataPath = apkFile.getAbsolutePath();

                // An older file with the same name is deleted so the new download starts from
                // empty.
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(apkFile);
                int progress;
                byte[] buf = new byte[1024];
                int length;
                int count = 0;
                // Cancellation is checked before each read of up to 1024 bytes. A cancelled
                // AsyncTask gets onCancelled rather than onPostExecute, so no finish callback
                // follows.
                while (!isCancelled() && (length = inputStream.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, length);
                    count += length;
                    // Progress is a whole percentage: 512000 of 1024000 bytes gives 50. The
                    // listener is called on the background thread.
                    progress = (int) ((count / (float) total) * 100);

                    if (updateListener != null) {
                        updateListener.onDownloading(progress);
                    }

                }
                inputStream.close();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                if (updateListener != null) {
                    updateListener.onDownloadError();
                }
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean flag) {
            // Runs on the UI thread and reports completion only when doInBackground returned true.
            if (flag && updateListener != null) {
                updateListener.onFinishDownload();
            }
        }
    }

    private class AsyncDownLoadOTA extends AsyncTask<OtaUpdateInfo,Integer,Boolean>{

        @Override
        protected Boolean doInBackground(OtaUpdateInfo... params) {
            try {
                Response response = OkHttpUtils.getAsyn(params[0].getApkUrl());

                if (!response.isSuccessful()) {
                    response.body().close();
                    if (updateListener != null) {
                        updateListener.onDownloadError();
                    }
                    return false;
                }
                InputStream inputStream = response.body().byteStream();
                long total = response.body().contentLength();
                String apkName = params[0].getAppName();
                if (type == DownloadType.OTA) {
                    apkName = apkName + getSuffixByType();
                } else {
                    apkName = apkName + params[0].getVersionName() + getSuffixByType();
                }
                File file = new File(getDownloadPathByType());
                if (!file.exists()) {// 目录不存在，创建之
                    file.mkdirs();
                }
                File apkFile;
                try {
                    apkFile = resolveInDir(file, apkName);
                } catch (IOException e) {
                    inputStream.close();
                    throw e;
                }
                downloadDataPath = apkFile.getAbsolutePath();

                if (apkFile.exists()) {
                    apkFile.delete();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(apkFile);
                int progress;
                byte[] buf = new byte[1024];
                int length;
                int count = 0;
                long starttime = System.nanoTime();


                while (!isCancelled() && (length = inputStream.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, length);
                    count += length;
                    progress = (int) ((count / (float) total) * 100);

                    // Average speed in MiB per second is bytes over elapsed nanoseconds, scaled by
                    // 1e9/1048576. The +1 keeps the divisor above zero on the first chunk.
                    double speeds = 1000000000.0/1048576.0*count/(System.nanoTime()-starttime +1);
                    // The speed is multiplied by 1000 and rounded half up to one decimal, so 1
                    // MiB/s becomes 1000.0.
                    BigDecimal speed_b = new BigDecimal(speeds).multiply(new BigDecimal(1000)).setScale(1,BigDecimal.ROUND_HALF_UP);
                    double remain = (total - count) / 1000.0;
                    // Remaining bytes over 1000 are divided by that value with rounding mode 0
                    // (ROUND_UP) at remain's scale. For example, 2048576 bytes left at 1000.0
                    // gives about 2.05; intValue makes it 2, and 2000 ms goes to Utils.showTime.
                    BigDecimal b = new BigDecimal(remain).divide(speed_b, 0);
                    if (updateListener != null) {
                        updateListener.onDownloading(progress);
                        updateListener.onRemainingTime(Utils.showTime(b.intValue() * 1000));
                    }
                }
                inputStream.close();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                if (updateListener != null) {
                    updateListener.onDownloadError();
                }
                return false;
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
