/*
 * Downloads the firmware package described by the UPDATE_INFO extra, then installs it on the
 * connected Bluetooth device while showing progress and remaining time. DownLoadTask callbacks
 * only post messages to a main-looper Handler, which updates the views and calls startOTAUpdate
 * once the download finishes. startOTAUpdate sends OTAUpdater's outgoing packets through
 * BluzManager.sendCustomData and passes the device's custom data back to OTAUpdater.onReceive,
 * then starts the update using the parsed OTA.xml asset. Every failure goes through updateFailed,
 * which stops the download and replaces this screen with the failure screen. On success the
 * downloaded file is deleted, the device is told to reboot, and the success screen is opened.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.ota.updater.OTAUpdater;
import com.actions.ibluz.ota.updater.OnSendOtaDataListener;
import com.actions.ibluz.ota.updater.OnUpdateListener;
import com.actions.ibluz.ota.updater.Update;
import com.actions.ibluz.ota.updater.UpdatePartConfig;
import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.bean.OtaUpdateInfo;
import com.zenvaria.app.roav.fmplayer_f3.listener.UpdateListenerImp;
import com.zenvaria.app.roav.fmplayer_f3.update.DownLoadTask;
import com.zenvaria.app.roav.fmplayer_f3.utils.Utils;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.bt.bean.BluetoothState;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class OTAUpdateActivity extends BaseAppCompatActivity {
    /**
     * Message codes for the handler; each callback or error path posts one of them.
     */
    private static final int DOWNLOADING = 0;//下载中
    private static final int DOWNLOAD_FINISH = 1;//下载完成
    private static final int DOWNLOAD_ERROR = 2;//下载错误
    /**
     * Carries a formatted time string in the message Bundle under the key REMAINING_TIME.
     */
    private static final int REMAINING_TIME = 3;
    /**
     * Posted 9000 ms after a firmware mismatch to put the poll settings back to 2000 ms and 2
     * tries.
     */
    private static final int POLL_TIME_OUT = 4;//超时

    private OtaUpdateInfo updateInfo;
    private ProgressBar progressPb;
    private TextView percentTv;
    private TextView titleTv;
    private TextView remainingTimeTv;

    private DownLoadTask downLoadTask ;//OTA下载类
    /**
     * Once true, a late DOWNLOAD_ERROR is ignored, so an error that arrives after flashing has
     * started cannot open the failure screen.
     */
    private boolean isFinishDownload = false;//是否完成下载
    private boolean isDestroyActivity = false;//记录Activity是否被销毁

    private PreferenceUtil preferenceUtil;
    private BluetoothTransferUtils bluetoothTransferUtils;
    private OTAUpdater mOtaUpdater;
    private Update update;
    /**
     * Bound to the main looper, so view updates run on the UI thread whichever thread posted the
     * message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADING:
                    //下载中显示下载进度条
                    if (!isDestroyActivity) {
                        isFinishDownload = false;// 标记下载未完成
                        percentTv.setText(msg.arg1 + "%");
                        progressPb.setProgress(msg.arg1);
                    }
                    break;
                case DOWNLOAD_FINISH:
                    //下载完成开始OTA升级
                    if (!isDestroyActivity) {
                        isFinishDownload = true; //标记下载完成
                        // The progress display is reset so the flashing phase starts from 0%
                        // rather than continuing from 100%.
                        percentTv.setText("0%");
                        progressPb.setProgress(0);
                        startOTAUpdate();
                    }
                    break;
                case DOWNLOAD_ERROR:
                    //下载失败跳转到下载失败页面
                    if (!isDestroyActivity && !isFinishDownload) { //下载未完成，则根据需求跳转页面
                        // A flag of 0 marks a general failure; only a firmware mismatch passes 2.
                        updateFailed(0);
                    }

                    break;
                case REMAINING_TIME:
                    setRemainingTimeText(msg.getData().getString("REMAINING_TIME"));
                    break;
                case POLL_TIME_OUT:
                    // Undoes the looser 3000 ms / 3 tries set in onUpdateError.
                    setPollTimeoutAndMaxTimes(2000, 2);
                    break;
            }
        }
    };

    @Override
    protected void getBundleExtras(Bundle extras) {
        // May be null; initViewData then goes straight to the failure screen.
        updateInfo = extras.getParcelable("UPDATE_INFO");
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_activity_ota_update;
    }

    @Override
    protected void initViewsAndEvents() {
        progressPb = (ProgressBar) findViewById(R.id.pb_percent);
        percentTv = (TextView) findViewById(R.id.tv_percent);
        titleTv = (TextView) findViewById(R.id.tv_title);
        remainingTimeTv = (TextView) findViewById(R.id.tv_remaining_time);
        // Runs after the views are bound, because setRemainingTimeText writes into
        // remainingTimeTv.
        initViewData();
    }

    private void initViewData() {
        isDestroyActivity = false;
        preferenceUtil = PreferenceUtil.getIntance();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(this);
        setRemainingTimeText("0" + getString(R.string.f3_sec));
        downLoadTask = new DownLoadTask();
        downLoadTask.setUpdateListener(new UpdateListenerImp() {
            @Override
            public void onDownloading(int percent) {
                // These callbacks touch no views. Each one wraps its value in a Message and hands
                // it to the handler.
                Message message = new Message();
                message.what = DOWNLOADING;
                message.arg1 = percent;
                handler.sendMessage(message);
            }

            @Override
            public void onRemainingTime(String remainingTime) {
                Message message = new Message();
                message.what = REMAINING_TIME;
                Bundle bundle = new Bundle();
                bundle.putString("REMAINING_TIME", remainingTime);
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onFinishDownload() {
                handler.sendEmptyMessage(DOWNLOAD_FINISH);
            }

            @Override
            public void onDownloadError() {
                handler.sendEmptyMessage(DOWNLOAD_ERROR);
            }
        });
        // Without update info there is nothing to download, so the failure screen opens
        // immediately.
        if (updateInfo != null) {
            downLoadTask.startDownloadOta(DownLoadTask.DownloadType.OTA, updateInfo);
        } else {
            updateFailed(0);
        }
    }

    /**
     * 设置剩余时间
     */
    private void setRemainingTimeText(String time) {
        if (isDestroyActivity || remainingTimeTv == null) {
            return;
        }
        remainingTimeTv.setText(getString(R.string.f3_time_remaining) + time);
    }

    private void startOTAUpdate() {
        // If there is no device manager or BluzManager, the firmware cannot be sent, so the update
        // fails before any updater is created.
        final BluetoothDeviceManager bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        if (bluetoothDeviceManager == null) {
            updateFailed(0);
            return;
        }
        final BluzManager manager = BluetoothDeviceManager.getBluzManager();
        if (manager == null) {
            updateFailed(0);
            return;
        }
        mOtaUpdater = new OTAUpdater(mContext.getApplicationContext(), new OnSendOtaDataListener() {
            @Override
            public void onSend(byte[] data) {
                manager.sendCustomData(data);
            }
        });
        // 设置OnCustomDataListener，将收到的数据交给OTAUpdater
        manager.setOnCustomDataListener(new BluzManagerData.OnCustomDataListener() {
            @Override
            public void onReady(byte[] data) {
                // mOtaUpdater is set to null in onDestroy and onBackPressed, and device data can
                // still arrive after that, so the check drops it.
                if (mOtaUpdater != null) {
                    mOtaUpdater.onReceive(data);
                }
            }
        });
        //解析 OTA配置文件
        UpdatePartConfig mUpdatePartConfig = null;
        // The stream is closed in finally whether parsing succeeds or throws; an error on close is
        // ignored.
        InputStream inputStream = null;
        try {
            inputStream = mContext.getAssets().open("OTA.xml");
            mUpdatePartConfig = new UpdatePartConfig(inputStream);
        } catch (Exception e) {
            updateFailed(0);
            return;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (mUpdatePartConfig == null) {
            updateFailed(0);
            return;
        }
        // 创建Update，添加FW文件及UpdatePart等参数
        Update.Builder builder = new Update.Builder();
        // 添加FW文件
        builder.addFirmware(downLoadTask.getDownloadDataPath());
        builder.listener(new OnUpdateListener() {
            @Override
            public void onUpdateProgress(int offset, int length, int updateType) {
                // Packages shorter than 1000 are shown as the package-check phase, and longer ones
                // as the firmware-write phase.
                if (length < 1000) {//校验安装包
                    titleTv.setText(R.string.f3_checking_installation_package);
                } else {//升级固件
                    titleTv.setText(R.string.f3_updating_firmware);
                }
                // Example: offset 250 and length 1000 give 0.25, so the view shows 25% and the bar
                // is set to 25.
                float percent = (float) offset / length;
                percentTv.setText(((int) (percent * 100)) + "%");
                progressPb.setProgress((int) (percent * 100));
                // The bytes still to send are multiplied by 75 before formatting; with 750 left
                // this passes 56250 to Utils.showTime.
                int len = (length - offset) * 75;
                setRemainingTimeText(Utils.showTime(len));
            }

            @Override
            public void onUpdateError(int moduleMask) {
                // On a mismatch the updater's device data is reset and the failure screen gets
                // flag 2. Polling is loosened to 3000 ms / 3 tries, and POLL_TIME_OUT is queued to
                // restore 2000 ms / 2 tries after 9000 ms.
                if (moduleMask == 2) {//固件不匹配
                    mOtaUpdater.resetMachineData();
                    updateFailed(2);
                    setPollTimeoutAndMaxTimes(3000, 3);
                    handler.sendEmptyMessageDelayed(POLL_TIME_OUT, 9000);
                } else {
                    updateFailed(0);
                }
            }

            @Override
            public void onUpdateComplete() {
                // The downloaded firmware is deleted once the device has accepted it.
                File file = new File(downLoadTask.getDownloadDataPath());
                if (file.exists()) {
                    file.delete();
                }
                // When the stored music mode is 2, the device is switched to mode 0 before it
                // reboots.
                if (preferenceUtil.getMusicMode() == 2) {
                    bluetoothDeviceManager.setMode(0);
                }
                mOtaUpdater.confirmUpdateAndReboot();
                // Replaces this screen, so pressing back does not return to the progress view.
                readyGoThenKill(UpdateSuccessfullyActivity.class);
            }
        });
        // The firmware, listener and part config must all be set on the builder before build;
        // startUpdate then begins sending packets.
        builder.partConfig(mUpdatePartConfig);
        update = builder.build();
        mOtaUpdater.startUpdate(update);
    }

    /**
     * Does nothing when no BluzManager is available.
     */
    private void setPollTimeoutAndMaxTimes(int pollTimeout, int maxTimes) {
        BluzManager bluzManager = BluetoothDeviceManager.getBluzManager();
        if (bluzManager != null) {
            bluzManager.setPollTimeoutAndMaxTimes(pollTimeout, maxTimes);
        }
    }

    /**
     * 跳转到升级失败界面
     */
    private void updateFailed(int flag) {
        // The download is stopped before leaving the screen. The same update info and the flag are
        // passed on, the flag under the key ERROR_FW_MISMATCH.
        downLoadTask.finishDownload();
        Bundle bundle = new Bundle();
        bundle.putParcelable("UPDATE_INFO", updateInfo);
        bundle.putInt("ERROR_FW_MISMATCH", flag);
        readyGoThenKill(UpdateFailedActivity.class, bundle);
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // Event code 2 with a BluetoothState of 0 ends the update with a general failure; other
        // codes are ignored.
        switch (eventCenter.getEventCode()) {
            case 2:
                BluetoothState bluetoothState = (BluetoothState) eventCenter.getData();
                if (bluetoothState != null && bluetoothState.getState() == 0) {
                    updateFailed(0);
                }
                break;
        }
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy; from then on the handler skips view work for messages that
        // are still delivered.
        isDestroyActivity = true;
        if (downLoadTask != null) {
            downLoadTask.finishDownload();
        }
        // POLL_TIME_OUT is not removed here, so a pending restore of the poll settings still runs
        // after this screen has closed.
        handler.removeMessages(DOWNLOADING);
        handler.removeMessages(DOWNLOAD_FINISH);
        handler.removeMessages(DOWNLOAD_ERROR);
        handler.removeMessages(REMAINING_TIME);
        if (mOtaUpdater != null) {
            // The updater is suspended before release, then set to null so the custom-data
            // listener drops later packets.
            mOtaUpdater.suspendUpdate();
            mOtaUpdater.release();
            mOtaUpdater = null;
        }
        BluzManager bluzManager = BluetoothDeviceManager.getBluzManager();
        // The custom-data listener is cleared only if startOTAUpdate got as far as building an
        // Update.
        if (bluzManager != null && update != null) {
            bluzManager.setOnCustomDataListener(null);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the updater immediately on back; onDestroy then finds it null and skips the second
        // release.
        if (mOtaUpdater != null) {
            mOtaUpdater.suspendUpdate();
            mOtaUpdater.release();
            mOtaUpdater = null;
        }
    }
}
