/*
 * Shows the device's firmware version and, when an update exists, gets a firmware archive onto the
 * phone and sends it to the connected device over the air. Launch extras carry the versions, the
 * expected MD5, the download URL and the file name. The archive sits in a fixed folder on external
 * storage and is checked by MD5 before it is unzipped and uploaded. A download service is started
 * at launch and reports back through EventBus events, which are filtered by URL. The flags
 * isUpdate, isDownloading and reactiveAfterDownload, plus a handler timer, decide which step may
 * run next, and one shared failure dialog offers a retry that goes back through the same click
 * path.
 */
package com.nortetia.roav.spectrum.ota;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ota.F3OtaUpLoader;
import com.nortetia.roav.bluetooth.ota.IOtaUpLoader;
import com.nortetia.roav.bluetooth.ota.OtaCallback;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.spectrum.base.RoavVivaWebViewActivity;
import com.nortetia.roav.spectrum.ui.findcar.model.ChargingStateChangeVo;
import com.nortetia.roav.spectrum.util.VersionUtils;
import com.nortetia.roav.utils.encode.MD5Utils;
import com.nortetia.roav.utils.file.ZipUtils;
import com.nortetia.roav.utils.storage.SPHelper;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main path is onUpdateClick, then updateOta, then either a direct upload or
 * downloadToUpgrade, downloadEvent, onDownloadSuc and then the upload. Outcomes are reported by
 * exitWithSuccess, exitWithUpgradeError or exitDownloadError, and each of these dismisses the
 * progress dialogs first.
 */
public class UpdateDeviceActivity extends BaseRoavVivaActivity {


    /**
     * Keys for the launch extras that startThisActivity writes and readbefore reads back.
     */
    public static final String EXTRA_NEEDUPDATE = "extra_needupdate";
    public static final String EXTRA_WITH_UPDATE = "extra_with_update";
    public static final String EXTRA_CURRENTVERSION = "extra_currentversion";
    public static final String EXTRA_LATESTVERSION = "extra_latestversion";
    public static final String EXTRA_LATESTVERSION_NAME = "extra_latestversion_name";
    public static final String EXTRA_CURRENTVERSION_NAME = "extra_currentversion_name";

    public static final String EXTRA_FILENAME = "extra_filename";
    public static final String EXTRA_FILEMD5 = "extra_filemd5";
    public static final String EXTRA_FILEPATH = "extra_filepath";
    public static final String EXTRA_FILESIZE = "extra_filesize";
    /**
     * Ten seconds in milliseconds. Each download progress event re-arms the download timer, so it
     * fires only after ten seconds pass with no progress.
     */
    private static final long TIME_OUT_DELAY = 10 * 1000;
    public int mCurrentVersion;
    public String mFilePath;
    public boolean mNeedUpdate;
    public int mLatestVersion;
    public String mFileName;
    public int mFileSize;
    ImageView mIvUpdateDevice;
    TextView mTvUpdateDeviceState;
    TextView mTvUpdateDeviceCurrentVersion;
    TextView mTvUpdateDeviceLastestVersion;
    TextView mTvUpdateDeviceRemindFirst;
    TextView mTvUpdateDeviceRemindSecond;
    TextView mTv_update_device_update_question;
    Button mBtUpdateDevice;
    ImageView backIv;
    private boolean isUpdate;
    private String mFileMd5;
    private boolean mWithUpdate;
    /**
     * Folder relative to the external storage root. mDownloadDir joins the two, and the archive is
     * downloaded into it and unzipped into it.
     */
    private final String mFileDir = "Roav/Spectrum/ota/";
    private File mZipFile;
    private File mDownloadDir = new File(Environment.getExternalStorageDirectory(),
            mFileDir);
    private AlertDialog mFailAlertDialog;
    private FirmwareUpdateDialog firmwareUpdateDialog;
    private FirmwareUpdateDialog firmwareDownloadDialog;
    private Handler mHandler;
    /**
     * Styles the help link in the bg_main colour, bold and without underline, so it stands out
     * from the rest of the question text.
     */
    private ClickableSpan mClickableSpan = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.linkColor = UiUtils.getColor(R.color.bg_main);
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
            ds.setTypeface(Typeface.DEFAULT_BOLD);
        }

        // Opens the in-app web view on the chat URL that AppConfig builds, with the chat title as
        // its heading.
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(UpdateDeviceActivity.this, RoavVivaWebViewActivity.class);
            intent.putExtra("title", getString(R.string.chat_with_roav));
            intent.putExtra("uri", AppConfig.getChatUrl(getApplicationContext(), "F1_"));
            startActivity(intent);
        }
    };
    /**
     * The shown dialog is replaced by a fresh one from createDialog. isUpdate is cleared before
     * the retry because updateOta ignores calls while it is set.
     */
    private DialogInterface.OnClickListener positiveCallback = new DialogInterface.OnClickListener() {//更新失败的提示弹窗。确认
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mFailAlertDialog.dismiss();
            mFailAlertDialog = createDialog();
            isUpdate = false;
            onUpdateClick();
        }

    };

    /**
     * A new uploader is created for each upload in uploadF3Device, and onDestroy stops it if one
     * was made.
     */
    private IOtaUpLoader otaUpLoader;
    /**
     * Only clears isUpdate, so a later tap on the update button can start over. No download or
     * upload state is reset.
     */
    private DialogInterface.OnClickListener negativeCallback = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            isUpdate = false;
        }
    };
    /**
     * True while a service download is expected. onDownloadSuc and exitDownloadError act only
     * while it is set and clear it, so a completion or a failure is handled once.
     */
    private boolean isDownloading;
    /**
     * The base run dismisses the dialogs and asks the service to pause. exitDownloadError then
     * shows its dialog only if isDownloading is still true.
     */
    private TimeoutRunnale mDownloadTimer = new TimeoutRunnale() {
        @Override
        public void run() {
            super.run();
            AppLogs.i(TAG, "downloadToUpgrade time out");
            exitDownloadError();
        }
    };
    /**
     * Does the same teardown as the download timer, then shows the upgrade-failure dialog.
     * stopTimer clears every callback on mHandler, so one stop cancels both timers.
     */
    private TimeoutRunnale mUpdateTimer = new TimeoutRunnale() {
        @Override
        public void run() {
            super.run();
            AppLogs.i(TAG, "update time out");
            exitWithUpgradeError();
        }
    };
    /**
     * Set once an upload finishes with state 0. onChargeStateChange checks it.
     */
    private boolean hasExitWithSuccess = false;
    /**
     * Stays false until downloadToUpgrade runs, and downloadEvent ignores every event while it is
     * false. So a background download that completes does not start an upload by itself. Instead,
     * the next updateOta finds a matching MD5 and uploads directly.
     */
    private boolean reactiveAfterDownload = false;

    /**
     * fileName may contain directories, because readbefore keeps only its last path component.
     */
    public static void startThisActivity(Context context, boolean withUpdate, boolean needUpdate, int currentVersion, int latestVersion, String filemd5, String fileName, String filePath, int fileSize) {
        // Cycles the counter through 0, 1, 2 and 3. For example, 3 becomes 4, and 4 % 4 gives 0.
        // Only this overload advances it.
        CheckUpdatemanager.isTest++;
        CheckUpdatemanager.isTest = CheckUpdatemanager.isTest % 4;
        Intent intent = new Intent(context, UpdateDeviceActivity.class);
        intent.putExtra(EXTRA_NEEDUPDATE, needUpdate);
        intent.putExtra(EXTRA_CURRENTVERSION, currentVersion);
        intent.putExtra(EXTRA_LATESTVERSION, latestVersion);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_FILEMD5, filemd5);
        intent.putExtra(EXTRA_FILEPATH, filePath);
        intent.putExtra(EXTRA_FILESIZE, fileSize);
        intent.putExtra(EXTRA_WITH_UPDATE, withUpdate);
        context.startActivity(intent);
    }

    /**
     * Fills the same extras from the fields of an UpdateDeviceInfo and leaves the isTest counter
     * alone.
     */
    public static void startThisActivity(Activity context, UpdateDeviceInfo updateDeviceInfo) {
        Intent intent = new Intent(context, UpdateDeviceActivity.class);
        intent.putExtra(EXTRA_NEEDUPDATE, updateDeviceInfo.needUpdate);
        intent.putExtra(EXTRA_CURRENTVERSION, updateDeviceInfo.currentVersion);
        intent.putExtra(EXTRA_LATESTVERSION, updateDeviceInfo.latestVersion);
        intent.putExtra(EXTRA_FILENAME, updateDeviceInfo.fileName);
        intent.putExtra(EXTRA_FILEMD5, updateDeviceInfo.fileMD5);
        intent.putExtra(EXTRA_FILEPATH, updateDeviceInfo.filePath);
        intent.putExtra(EXTRA_FILESIZE, updateDeviceInfo.fileSize);
        intent.putExtra(EXTRA_WITH_UPDATE, updateDeviceInfo.withUpdate);
        context.startActivity(intent);
    }

    /**
     * Layout resource that the base activity inflates.
     */
    @Override
    protected int getLayout() {
        return R.layout.activity_update_device;
    }

    /**
     * initview and the show*UI methods dereference these fields, so they must be bound before
     * onCreate calls initview.
     */
    @Override
    protected void initViews() {
        mIvUpdateDevice = (ImageView) findViewById(R.id.iv_update_device);
        mTvUpdateDeviceState = (TextView) findViewById(R.id.tv_update_device_state);
        mTvUpdateDeviceCurrentVersion = (TextView) findViewById(R.id.tv_update_device_current_version);
        mTvUpdateDeviceLastestVersion = (TextView) findViewById(R.id.tv_update_device_lastest_version);
        mTvUpdateDeviceRemindFirst = (TextView) findViewById(R.id.tv_update_device_remind_first);
        mTvUpdateDeviceRemindSecond = (TextView) findViewById(R.id.tv_update_device_remind_second);
        mTv_update_device_update_question = (TextView) findViewById(R.id.tv_update_device_update_question);
        mBtUpdateDevice = (Button) findViewById(R.id.bt_update_device);
        backIv = (ImageView) findViewById(R.id.back_iv);

    }

    /**
     * readbefore must run first, because initData needs the fields it fills. initview creates
     * mFailAlertDialog before any failure path can show it. The in-OTA flag set here stays on
     * until onDestroy or exitWithSuccess clears it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogs.d(TAG, "onCreate");
        CheckUpdatemanager.getInstance().setInOTA(true);
        readbefore();
        initview();
        setTitle(getString(R.string.update_device_title));
        initData();
        initListener();
    }

    private void initListener() {
        mBtUpdateDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpdateClick();
            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Missing extras fall back to false, 0 or null. File.getName strips directories, so
     * "fw/abc.zip" becomes "abc.zip".
     */
    private void readbefore() {
        Intent intent = getIntent();
        mNeedUpdate = intent.getBooleanExtra(EXTRA_NEEDUPDATE, false);
        mCurrentVersion = intent.getIntExtra(EXTRA_CURRENTVERSION, 0);
        mLatestVersion = intent.getIntExtra(EXTRA_LATESTVERSION, 0);
        mFileMd5 = intent.getStringExtra(EXTRA_FILEMD5);
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        mFileName = fileName == null ? null : new File(fileName).getName();
        mFilePath = intent.getStringExtra(EXTRA_FILEPATH);
        mFileSize = intent.getIntExtra(EXTRA_FILESIZE, 0);
        mWithUpdate = intent.getBooleanExtra(EXTRA_WITH_UPDATE, false);
    }

    /**
     * The device name is upper-cased before the prefix test, so the match ignores case. Any other
     * name gets the second image.
     */
    private void initview() {
        CommonPreferenceUtil commonPreferenceUtil = CommonPreferenceUtil.getIntance(this);
        String currentDeviceName = commonPreferenceUtil.getBluetoothDeviceName().toUpperCase();
        if (currentDeviceName.startsWith("ROAV SPECTRUM") || currentDeviceName.startsWith("SPECTRUMLITE")) {
            mIvUpdateDevice.setImageResource(R.drawable.f3_updating);
        } else {
            mIvUpdateDevice.setImageResource(R.drawable.f3_w_updating);
        }
        mFailAlertDialog = createDialog();

        SpannableString spannaableStr = new SpannableString(getString(R.string.chart_with_roav_for_help));

        // The span covers characters 0 to 13 of the localized string. The string must be at least
        // 14 characters long, or setSpan throws an IndexOutOfBoundsException.
        spannaableStr.setSpan(mClickableSpan, 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTv_update_device_update_question.setText(spannaableStr);
        // Without LinkMovementMethod, taps on the ClickableSpan would not reach its onClick.
        mTv_update_device_update_question.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The handler is created on the thread that runs onCreate, so the timeout runnables run on the
     * UI thread.
     */
    private void initData() {
        mHandler = new Handler();
        if (mNeedUpdate) {
            mZipFile = new File(mDownloadDir, mFileName);
            // The archive must resolve inside the download folder. Otherwise the screen closes
            // before any UI or download starts.
            if (!isInDownloadDir(mZipFile)) {
                AppLogs.i(TAG, "invalid firmware file name: " + mFileName);
                finish();
                return;
            }

            AppLogs.d(TAG, "mNeedUpdate: " + mNeedUpdate);
            showUpdateUI();
            // Starts the update at once when the launcher asked for it. The background download
            // below is still started afterwards.
            if (mWithUpdate) {
                onUpdateClick();
            }
            // Starts the service download whenever an update exists. reactiveAfterDownload is
            // still false here unless the auto-start above went to downloadToUpgrade, so the
            // events from this download are normally ignored.
            downloadBackGround();
        } else {
            showLatestUI();
            AppLogs.d(TAG, "mNeedUpdate: " + mNeedUpdate);
        }
    }

    /**
     * Compares canonical paths with a separator appended, so a sibling such as "ota2" does not
     * count as inside "ota". For example, a name of ".." resolves to the parent "Spectrum" folder
     * and returns false. An IOException while resolving also counts as outside.
     */
    private boolean isInDownloadDir(File file) {
        try {
            String dirPath = mDownloadDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Hides the update button, so no update can be started from this state.
     */
    private void showLatestUI() {
        mTvUpdateDeviceState.setText(UiUtils.getString(R.string.update_device_state_latest));
        mTvUpdateDeviceCurrentVersion.setText(UiUtils.getString(R.string.update_device_current_version)+ " "+ VersionUtils.translateFirmwareVersion(mCurrentVersion));
        mTv_update_device_update_question.setVisibility(View.VISIBLE);
        mTvUpdateDeviceLastestVersion.setVisibility(View.INVISIBLE);
        mTvUpdateDeviceRemindFirst.setVisibility(View.INVISIBLE);
        mTvUpdateDeviceRemindSecond.setVisibility(View.INVISIBLE);
        mBtUpdateDevice.setVisibility(View.INVISIBLE);
    }

    private void showUpdateUI() {
        mTvUpdateDeviceState.setText(UiUtils.getString(R.string.update_device_state_available));
        mTvUpdateDeviceCurrentVersion.setText(getString(R.string.update_device_current_version) + " " + VersionUtils.translateFirmwareVersion(mCurrentVersion));
        mTvUpdateDeviceLastestVersion.setText(getString(R.string.update_device_latest_version) + " " + VersionUtils.translateFirmwareVersion(mLatestVersion));
        mTvUpdateDeviceRemindFirst.setText(getString(R.string.update_device_remind_first));
        mTvUpdateDeviceRemindSecond.setText(getString(R.string.update_device_remind_second));

        mBtUpdateDevice.setVisibility(View.VISIBLE);
        mTvUpdateDeviceRemindFirst.setVisibility(View.VISIBLE);
        mTvUpdateDeviceRemindSecond.setVisibility(View.VISIBLE);
    }

    /**
     * The current-version line now shows the latest version, and the button and latest-version
     * line are hidden so the upload cannot be repeated from here.
     */
    private void showSucUI() {
        mTvUpdateDeviceCurrentVersion.setText(getString(R.string.update_device_current_version) + " " + VersionUtils.translateFirmwareVersion(mLatestVersion));

        mTvUpdateDeviceState.setText(UiUtils.getString(R.string.update_device_state_suc));
        mTvUpdateDeviceRemindFirst.setText(getString(R.string.update_device_remind_suc_first));
        mTvUpdateDeviceRemindSecond.setText(getString(R.string.update_device_remind_suc_second));
        mTv_update_device_update_question.setVisibility(View.VISIBLE);
        mBtUpdateDevice.setVisibility(View.INVISIBLE);
        mTvUpdateDeviceLastestVersion.setVisibility(View.INVISIBLE);
    }

    /**
     * After a successful update, the two reminder lines are hidden once a charging event reports
     * that the device is charging.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargeStateChange(ChargingStateChangeVo vo){
        boolean isCurrentCharging = vo.isCharging();
        if (isCurrentCharging && hasExitWithSuccess){
            mTvUpdateDeviceRemindFirst.setVisibility(View.INVISIBLE);
            mTvUpdateDeviceRemindSecond.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pauses the download, clears the in-OTA flag, and stops any uploader that was created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
        CheckUpdatemanager.getInstance().setInOTA(false);
        if (otaUpLoader != null) otaUpLoader.stop();
    }

    /**
     * Sends nothing when no download URL was given.
     */
    private void release() {
        if (!TextUtils.isEmpty(mFilePath)) {
            Intent intent = new Intent(this, DownloadService.class);
            // action 1 pauses the download
            intent.putExtra("extra_action", 1);
            intent.putExtra("extra_url", mFilePath);
            startService(intent);
        }
    }

    /**
     * Shared entry point for the button, the auto-start in initData, and the retry in
     * positiveCallback. Without a BLE connection it only shows a prompt and sets no state.
     */
    public void onUpdateClick() {
        Tracker.sendEvent("Settings", "Settings_Update_Device");
        if (!BLEConnManager.getInstance().isConnected()) {
            showNeedConnectDialog();
        } else {
            updateOta();
        }

    }

    /**
     * isUpdate makes this run once until something clears it. The clearing is done by the failure
     * dialog's buttons or by exitWithSuccess.
     */
    private void updateOta() {
        if (isUpdate) {
            AppLogs.i(TAG, "is isUpdate");
        } else {
            AppLogs.i(TAG, "is not isUpdate");
            isUpdate = true;

            try {

                String md5String = MD5Utils.computeMD5String(mZipFile);
                // If the expected MD5 is null or differs from the local hash, the archive is
                // treated as absent or stale and downloaded again.
                boolean checkRes = md5String.equals(mFileMd5);

                if (checkRes) {
                    // Unzips into the download folder next to the archive. The upload itself is
                    // still given the zip file's path.
                    ZipUtils.unzip(mZipFile.getAbsolutePath(), mDownloadDir.getPath());
                    upLoadToDevice();
                } else {

                    downloadToUpgrade();
                }

            } catch (IOException e) {
                e.printStackTrace();

                downloadToUpgrade();
            }
        }
    }

    private void showNeedConnectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setTitle(getString(R.string.device_not_connect)).
                setMessage(getString(R.string.please_connect_and_try_again)).show();
    }

    /**
     * Removes the pending run before posting again, so only one download timeout is pending at a
     * time.
     */
    private void startDownloadTimer() {
        mHandler.removeCallbacks(mDownloadTimer);
        mHandler.postDelayed(mDownloadTimer, TIME_OUT_DELAY);
    }

    /**
     * A null token removes every callback and message on this handler, which covers both timeout
     * runnables.
     */
    private void stopTimer() {
        mHandler.removeCallbacksAndMessages(null);
    }

    private void upLoadToDevice() {

        uploadF3Device();

    }

    /**
     * The target address comes from the "remote_device_address" entry of the "f4-app" preference
     * store.
     */
    private void uploadF3Device() {
        String device = SPHelper.get(this, "f4-app").getString("remote_device_address");
        String pathname = mZipFile.getAbsolutePath();
        otaUpLoader = new F3OtaUpLoader();
        otaUpLoader.start(getApplicationContext(), device, pathname, new OtaCallback() {
            @Override
            public void onProgress(int realSize, int percent) {
                // Forwards the uploader's percent to the upgrade progress dialog.
                firmwareUpdateDialog.setProcess(percent);
            }

            /**
             * OTA upload completed
             *
             * @param state
             *            0 on success, anything else is a failure
             */
            @Override
            public void onFinish(int state) {
                switch (state) {
                    case 0:
                        exitWithSuccess();
                        break;

                    default:
                         UpdateDeviceActivity.this
                                 .exitWithUpgradeError();
                        break;
                }
            }

        });
        // The progress dialog is created and shown just after the uploader is started.
        firmwareUpdateDialog = new FirmwareUpdateDialog(this, UiUtils.getString(R.string.update_device_update_dialog_title), UiUtils.getString(R.string.update_device_update_dialog_content));
        firmwareUpdateDialog.show();

    }


    private void downloadToUpgrade() {
        // From here on, downloadEvent acts on download events. The timer is armed before the
        // service is asked for anything.
        reactiveAfterDownload = true;
        startDownloadTimer();
        firmwareDownloadDialog = new FirmwareUpdateDialog(this, UiUtils.getString(R.string.update_device_download_dialog_title), UiUtils.getString(R.string.update_device_download_dialog_content));
        firmwareDownloadDialog.show();
        // If the background download is already running, only the dialog and timer are set up, and
        // its later events now drive the upload.
        if (!isDownloading) {
            isDownloading = true;
            Intent intent = new Intent(this, DownloadService.class);
            // action 0 starts the download
            intent.putExtra("extra_action", 0);
            intent.putExtra("extra_url", mFilePath);
            intent.putExtra("extra_file_path", mDownloadDir.getPath());
            intent.putExtra("extra_file_name", mFileName);
            startService(intent);
        }
    }

    private void downloadBackGround() {
        isDownloading = true;
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("extra_action", 0);
        intent.putExtra("extra_url", mFilePath);
        intent.putExtra("extra_file_path", mDownloadDir.getPath());
        intent.putExtra("extra_file_name", mFileName);
        startService(intent);
    }


    /**
     * Ignores events with action -1 and events for any URL other than this update's download URL.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downloadEvent(DownloadService.DownloadEvent downloadEvent) {
        if (downloadEvent == null
                || downloadEvent.getAction() == -1
                || !downloadEvent.getUrl().equals(mFilePath)) {
            AppLogs.i(TAG, "event == null: " + (downloadEvent == null)
                    + ", !event.getUrl().equals(mFilePath): "
                    + !downloadEvent.getUrl().equals(mFilePath));
            return;
        }
        // Events arriving before downloadToUpgrade runs are dropped, apart from the log line.
        if (reactiveAfterDownload) {
            switch (downloadEvent.getAction()) {
                case 0:
                    AppLogs.i(TAG, "ACTION_ONSTARTED");
                    break;

                case 1:
                    AppLogs.i(TAG, "ACTION_ONCONNECTING");
                    break;

                case 2:
                    AppLogs.i(TAG, "ACTION_ONCONNECTED");
                    break;

                case 3:
                    AppLogs.i(TAG, "process" + downloadEvent.getProcess());
                    firmwareDownloadDialog.setProcess(downloadEvent.getProcess());
                    // Each progress event re-arms the timeout, so the timeout measures a stall.
                    // For example, progress at 4 s and again at 12 s keeps it from firing, but a
                    // gap longer than 10 s fires it.
                    if (isDownloading) {
                        startDownloadTimer();
                    }
                    //更新进度条
                    break;

                case 4:
                    AppLogs.i(TAG, "ACTION_ONCOMPLETED");
                    // Completion leads to verification and upload. Cancel and fail both end in
                    // exitDownloadError.
                    onDownloadSuc();
                    break;

                case 5:
                    AppLogs.i(TAG, "ACTION_ONPAUSED");
                    break;

                case 6:
                    AppLogs.i(TAG, "ACTION_ONCANCELED");
                    exitDownloadError();
                    break;

                case 7:
                    AppLogs.i(TAG, "ACTION_ONFAILED");
                    exitDownloadError();
                    //下载失败
                    break;
            }
        }

    }

    /**
     * Runs only once per download, because the flag is cleared first. Stopping the timer keeps it
     * from reporting a failure during the hash, unzip and upload.
     */
    private void onDownloadSuc() {
        if (isDownloading) {
            isDownloading = false;
            stopTimer();
            try {
                String md5String = MD5Utils.computeMD5String(mZipFile);
                boolean b1 = md5String.equals(mFileMd5);
                // A freshly downloaded archive whose MD5 does not match is reported as a download
                // failure. It is not downloaded again automatically.
                if (b1) {
                    ZipUtils.unzip(mZipFile.getAbsolutePath(), mDownloadDir.getPath());
                    Tracker.sendEvent("Settings", "Settings_Update_Download_Success");
                    upLoadToDevice();
                } else {
                    exitDownloadError();
                }
            } catch (IOException e) {
                e.printStackTrace();
                exitDownloadError();
            }
        }
    }

    /**
     * Unlike exitDownloadError, this has no guard flag, and it labels its buttons yes and later.
     * Pressing yes retries through positiveCallback.
     */
    private void exitWithUpgradeError() {
        Tracker.sendEvent("Settings", "Settings_Update_Failed");
        AppLogs.d(TAG, "exitWithUpgradeError");
        dismissDialogs();
        showAlexDialog(getString(R.string.update_device_alert_update_fail_title),
                getString(R.string.update_device_alert_update_fail_content), getString(R.string.yes), getString(R.string.later_l));
    }

    /**
     * Does nothing once isDownloading is cleared, so a timeout and a failure event for the same
     * download show the dialog only once.
     */
    private void exitDownloadError() {
        AppLogs.d(TAG, "exitDownloadError");
        if (isDownloading) {
            Tracker.sendEvent("Settings", "Settings_Update_Download_Failed");
            isDownloading = false;
            dismissDialogs();
            showAlexDialog(getString(R.string.update_device_alert_download_fail_title),
                    getString(R.string.update_device_alert_download_fail_content));
        }
    }


    /**
     * Clears isUpdate and the in-OTA flag, records the success for onChargeStateChange, swaps to
     * the success UI, publishes the new version, and then starts discovery if the classic
     * Bluetooth manager exists.
     */
    private void exitWithSuccess() {

        AppLogs.d(TAG, "UpdateDeviceActivity");
        Tracker.sendEvent("Settings", "Settings_Update_Success");
        isUpdate = false;
        hasExitWithSuccess = true;
        CheckUpdatemanager.getInstance().setInOTA(false);
        dismissDialogs();
        showSucUI();

        onSuccess();

        BluetoothTransferUtils bluetoothTransferUtils = BluetoothTransferUtils.getInstance(this);
        BluetoothDeviceManager bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        if (bluetoothDeviceManager != null){
            bluetoothDeviceManager.startDiscovery();
        }

    }

    /**
     * Treats the latest version as installed, saves that no update is needed, tells EventBus
     * subscribers with a NeedUpdateEvent(false), and asks BLE to reconnect after the upgrade.
     */
    private void onSuccess() {
        mCurrentVersion = mLatestVersion;
        CheckUpdatemanager.getInstance().saveNeedUpdate(mCurrentVersion, false);
        NeedUpdateEvent needUpdateEvent = new NeedUpdateEvent(false);
        EventBus.getDefault().post(needUpdateEvent);
        BLEConnManager.getInstance().reConnectAfterUpgrade();
    }

    /**
     * The dialog cannot be cancelled by back or by an outside touch, so the user must press a
     * button, and both buttons clear isUpdate. showAlexDialog fills in the title and message
     * later.
     */
    public AlertDialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getString(R.string.update_device_alert_positive), positiveCallback);
        builder.setNegativeButton(getString(R.string.update_device_alert_negative), negativeCallback);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /**
     * Uses the default positive and negative labels of the failure dialog.
     */
    private void showAlexDialog(String tips, String content) {
        showAlexDialog(tips, content, getString(R.string.update_device_alert_positive), getString(R.string.update_device_alert_negative));
    }

    private void showAlexDialog(final String tips, final String content, final String positionText, final String nagetiveText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the dialog is already showing, a second failure leaves it unchanged. Buttons,
                // title and message are reset each time, so one instance serves both download and
                // upgrade failures.
                if (!mFailAlertDialog.isShowing() && !isFinishing()) {
                    mFailAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, positionText, positiveCallback);
                    mFailAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, nagetiveText, negativeCallback);
                    mFailAlertDialog.setTitle(tips);
                    mFailAlertDialog.setMessage(content);
                    mFailAlertDialog.show();
                    AppLogs.d(TAG, "FailAlertDialog.show()");
                }
            }
        });
    }

    /**
     * The timers stop right away. The dismissal is posted to the UI thread, and it is skipped
     * while the activity is finishing.
     */
    private void dismissDialogs() {
        stopTimer();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (firmwareUpdateDialog != null && firmwareUpdateDialog.isShowing() && !isFinishing()) {
                    firmwareUpdateDialog.dismiss();
                }
                if (firmwareDownloadDialog != null && firmwareDownloadDialog.isShowing() && !isFinishing()) {
                    firmwareDownloadDialog.dismiss();
                }
            }
        });
    }

    /**
     * Base timeout action: dismiss the progress dialogs and pause the service download. Subclasses
     * call it first and then show their own failure.
     */
    private class TimeoutRunnale implements Runnable {

        @Override
        public void run() {
            dismissDialogs();
            release();
        }

    }


}
