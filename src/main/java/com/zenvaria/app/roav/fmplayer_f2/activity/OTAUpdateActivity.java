/*
 * Downloads a firmware package described by the UPDATE_INFO extra, then sends it to the connected
 * device over the Bluetooth custom-data channel. DownLoadTask callbacks are forwarded as Messages
 * to a handler bound to the main looper, so progress, remaining-time and finish handling all run
 * there. On DOWNLOAD_FINISH, startOTAUpdate links an OTAUpdater to the BluzManager in both
 * directions, loads the part layout from the OTA.xml asset and starts the update with the
 * downloaded file. The failure paths go through updateFailed, which opens UpdateFailedActivity,
 * and completion opens UpdateSuccessfullyActivity. The isDestroyActivity flag keeps messages that
 * arrive after destroy away from the views.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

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
import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f3.bean.OtaUpdateInfo;
import com.zenvaria.app.roav.fmplayer_f3.listener.UpdateListenerImp;
import com.zenvaria.app.roav.fmplayer_f2.update.DownLoadTask;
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
     * Message codes for the handler. The first four are posted by the DownLoadTask listener, and
     * POLL_TIME_OUT is posted with a delay after an update error.
     */
    private static final int DOWNLOADING = 0;
    private static final int DOWNLOAD_FINISH = 1;
    private static final int DOWNLOAD_ERROR = 2;
    private static final int REMAINING_TIME = 3;
    private static final int POLL_TIME_OUT = 4;

    private OtaUpdateInfo updateInfo;

    /**
     * Set on DOWNLOAD_FINISH and cleared on each DOWNLOADING. While it is true, a DOWNLOAD_ERROR
     * is ignored, so an error reported after the file is complete does not abort the update.
     */
    private boolean isFinishDownload = false;

    private ProgressBar progressPb;
    private TextView percentTv;
    private TextView titleTv;
    private TextView remainingTimeTv;

    private DownLoadTask downLoadTask;

    private BluetoothTransferUtils bluetoothTransferUtils;

    private PreferenceUtil preferenceUtil;

    /**
     * Created only in startOTAUpdate, after the download finishes. Until then it is null, which is
     * why onBackPressed and the custom-data listener check it before use.
     */
    private OTAUpdater mOtaUpdater;

    private Update update;

    /**
     * Set in onDestroy. Handler cases and setRemainingTimeText test it so that queued messages do
     * nothing once the activity is gone.
     */
    private boolean isDestroyActivity;

    /**
     * Runs on the main looper, so the DownLoadTask callbacks can reach the views only through the
     * messages handled here.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADING:
                    if (isDestroyActivity) return;
                    isFinishDownload = false;
                    percentTv.setText(msg.arg1 + "%");
                    progressPb.setProgress(msg.arg1);
                    break;
                case DOWNLOAD_FINISH:
                    if (isDestroyActivity) return;
                    isFinishDownload = true;
                    // The bar and label are reset to 0 because the same widgets show the flashing
                    // progress that startOTAUpdate begins next.
                    percentTv.setText("0%");
                    progressPb.setProgress(0);
                    startOTAUpdate();
                    break;
                case DOWNLOAD_ERROR:
                    if (isDestroyActivity) return;
                    if (!isFinishDownload) {
                        updateFailed(0);
                    }
                    break;
                case REMAINING_TIME:
                    // The time text travels in the message's Bundle under the key
                    // "REMAINING_TIME", as packed by onRemainingTime below.
                    setRemainingTimeText(msg.getData().getString("REMAINING_TIME"));
                    break;
                case POLL_TIME_OUT:
                    // Restores the default poll settings after the temporary 3000 ms / 3 tries set
                    // in onUpdateError.
                    setPollTimeoutAndMaxTimes(OTA_INTERVAL, OTA_LIMIT_TIME);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Default poll timeout in milliseconds (2000) and retry count (2), passed on to BluzManager
     * when POLL_TIME_OUT fires.
     */
    private static final int OTA_INTERVAL = 2 * 1000;
    private static final int OTA_LIMIT_TIME = 2;

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Leaves updateInfo null if the extra is absent, and initViewData then fails the update at
        // once instead of downloading.
        updateInfo = extras.getParcelable("UPDATE_INFO");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_activity_ota_update;
    }

    @Override
    protected void initViewsAndEvents() {
        progressPb = (ProgressBar) findViewById(R.id.pb_percent);
        percentTv = (TextView) findViewById(R.id.tv_percent);
        titleTv = (TextView) findViewById(R.id.tv_title);
        remainingTimeTv = (TextView) findViewById(R.id.tv_remaining_time);

        initViewData();
    }

    private void initViewData() {
        isDestroyActivity = false;

        preferenceUtil = PreferenceUtil.getIntance();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(this);

        // Shows a zero remaining time until the first onRemainingTime callback arrives.
        setRemainingTimeText("0"+getString(R.string.f2_sec));

        downLoadTask = new DownLoadTask();
        downLoadTask.setUpdateListener(new UpdateListenerImp(){

            @Override
            public void onDownloading(int progress) {
                Message message = new Message();
                message.what = DOWNLOADING;
                message.arg1 = progress;
                handler.sendMessage(message);
            }

            @Override
            public void onRemainingTime(String time) {
                Message message = new Message();
                message.what = REMAINING_TIME;
                Bundle bundle = new Bundle();
                bundle.putString("REMAINING_TIME", time);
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

        // The download starts only with a non-null updateInfo. Without one, the user goes straight
        // to UpdateFailedActivity with error type 0.
        if(updateInfo != null){
            downLoadTask.startDownloadOta(DownLoadTask.DownloadType.OTA, updateInfo);
        }else{
            updateFailed(0);
        }
    }

    private void setRemainingTimeText(String remainTime){
        if(isDestroyActivity) return;
        if(remainingTimeTv != null){
            remainingTimeTv.setText(getString(R.string.f2_time_remaining) + remainTime);
        }
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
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
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    private void startOTAUpdate(){
        // The device manager is fetched here only to test for a connection and, later, to switch
        // its mode on completion. The BluzManager comes from the static getter.
        final BluetoothDeviceManager bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        if(bluetoothDeviceManager != null){
            final BluzManager manager = BluetoothDeviceManager.getBluzManager();
            if(manager == null){
                updateFailed(0);
                return;
            }

            // Outgoing update packets from OTAUpdater are written to the device as custom data
            // through the BluzManager.
            mOtaUpdater = new OTAUpdater(mContext.getApplicationContext(),new OnSendOtaDataListener() {
                @Override
                public void onSend(byte[] bytes) {
                    manager.sendCustomData(bytes);
                }
            });

            // Incoming custom data is fed back into the updater. The listener must be registered
            // before startUpdate so that device replies are not lost.
            manager.setOnCustomDataListener(new BluzManagerData.OnCustomDataListener() {
                @Override
                public void onReady(byte[] bytes) {
                    if(mOtaUpdater != null){
                        mOtaUpdater.onReceive(bytes);
                    }
                }
            });

            UpdatePartConfig mUpdatePartConfig = null;
            InputStream in = null;
            try {
                in = mContext.getAssets().open("OTA.xml");
                mUpdatePartConfig = new UpdatePartConfig(in);
            } catch (Exception e) {
                updateFailed(0);
                return;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            if (mUpdatePartConfig == null) {
                updateFailed(0);
                return;
            }

            Update.Builder builder = new Update.Builder();
            // Uses the same path the download wrote to. onUpdateComplete deletes that file
            // afterwards.
            builder.addFirmware(downLoadTask.getDownloadDataPath());
            builder.listener(new OnUpdateListener() {
                @Override
                public void onUpdateProgress(int progress, int max, int sec) {
                    // The title depends only on max. For example, max 500 shows the package-check
                    // text, and max 1000 or more shows the firmware-update text.
                    if (max < 1000) {
                        titleTv.setText(R.string.f2_checking_installation_package);
                    } else {
                        titleTv.setText(R.string.f2_updating_firmware);
                    }
                    // Float division avoids integer truncation. For example, progress 400 of max
                    // 1000 gives 0.4, so the text shows "40%" and the bar shows 40.
                    float percent = (float)progress/max;
                    percentTv.setText((int)(percent * 100)+"%");
                    progressPb.setProgress((int)(percent * 100));
                    // The remaining count is scaled by 75 before formatting. For example, progress
                    // 400 of max 1000 gives (1000-400)*75 = 45000, which is passed to
                    // Utils.showTime.
                    setRemainingTimeText(Utils.showTime((max - progress)*75));
                }

                @Override
                public void onUpdateError(int reason) {
                    // For reason 2, the updater's machine data is reset and error type 2 is passed
                    // to the failure screen. The poll settings are then changed to 3000 ms and 3
                    // tries, and restored to the defaults after 9000 ms through POLL_TIME_OUT.
                    if(reason == 2){
                        mOtaUpdater.resetMachineData();
                        updateFailed(2);
                        setPollTimeoutAndMaxTimes(3*1000,3);
                        handler.sendEmptyMessageDelayed(POLL_TIME_OUT, 9000);
                    }else{
                        updateFailed(0);
                    }
                }

                @Override
                public void onUpdateComplete() {
                    // Removes the downloaded firmware so that a later update starts from a fresh
                    // download.
                    File file = new File(downLoadTask.getDownloadDataPath());
                    if (file.exists()) {
                        file.delete();
                    }

                    // When the stored music mode is 2, the device is switched to mode 0 before the
                    // reboot is requested.
                    if (preferenceUtil.getMusicMode() == 2) {
                        bluetoothDeviceManager.setMode(0);
                    }

                    // Confirms the update so that the device reboots, then replaces this screen
                    // with the success screen.
                    mOtaUpdater.confirmUpdateAndReboot();
                    readyGoThenKill(UpdateSuccessfullyActivity.class);
                }
            });

            builder.partConfig(mUpdatePartConfig);

            update = builder.build();
            mOtaUpdater.startUpdate(update);
        }else{
            updateFailed(0);
        }
    }

    /**
     * Does nothing when no BluzManager is available, so a delayed POLL_TIME_OUT after a disconnect
     * is harmless.
     */
    private void setPollTimeoutAndMaxTimes(int pollTimeout, int maxTimes) {
        BluzManager manager = BluetoothDeviceManager.getBluzManager();
        if (manager != null) {
            manager.setPollTimeoutAndMaxTimes(pollTimeout, maxTimes);
        }
    }

    /**
     * Stops the download task, then opens UpdateFailedActivity with the current updateInfo and
     * errorType under "ERROR_FW_MISMATCH". The values used here are 0 and 2, and this activity is
     * closed.
     */
    private void updateFailed(int errorType){
        downLoadTask.finishDownload();

        Bundle bundle = new Bundle();
        bundle.putParcelable("UPDATE_INFO", updateInfo);
        bundle.putInt("ERROR_FW_MISMATCH",errorType);
        readyGoThenKill(UpdateFailedActivity.class,bundle);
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
        // Setting the flag after super keeps any later handler messages from touching views.
        isDestroyActivity = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving the screen stops an update that is running and frees the updater. Before the
        // download finishes, mOtaUpdater is still null and nothing more happens.
        if(mOtaUpdater != null){
            mOtaUpdater.suspendUpdate();
            mOtaUpdater.release();
        }
    }

    @Override
    protected void onEventComming(EventCenter eventCenter){

        // For event code 2, a BluetoothState whose state is 0 fails the update with error type 0.
        // Null data and other events are ignored.
        if(eventCenter.getEventCode() == 2){
            final BluetoothState bluetoothState = (BluetoothState)eventCenter.getData();
            if(bluetoothState != null && bluetoothState.getState() == 0){
                updateFailed(0);
            }
        }
    }
}
