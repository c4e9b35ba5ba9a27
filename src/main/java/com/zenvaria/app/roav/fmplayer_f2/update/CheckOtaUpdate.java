/*
 * Asks the upgrade server whether the connected device's firmware needs an update and acts in one
 * of two modes. A user-started check shows a progress dialog guarded by a 15-second timeout, then
 * either opens CheckVersionActivity or says the firmware is current. A background check only shows
 * an update prompt, and skips it for a version the user chose to ignore. After a response, both
 * modes store the need-update flag in PreferenceUtil and post EventBus event 21 with a
 * FirmwareNeedUpdate. Instances come from the nested Builder, and dismissDialog() clears the
 * dialog and the pending timeout.
 */
package com.zenvaria.app.roav.fmplayer_f2.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.activity.CheckVersionActivity;
import com.zenvaria.app.roav.fmplayer_f3.bean.Ota;
import com.zenvaria.app.roav.fmplayer_f3.bean.OtaUpdateInfo;
import com.google.gson.Gson;
import com.qc.app.bt.bean.FirmwareNeedUpdate;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.utils.HttpUrls;
import com.qc.app.common.utils.ProcessingDialog;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.OkHttpUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.qc.app.library.utils.other.ToastUtils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class CheckOtaUpdate {

    /**
     * An Activity is required because this class shows dialogs and starts an activity from it.
     */
    private Activity context;
    private String versionName;
    private String sn;
    /**
     * Chooses the mode: true gives progress, timeout and result dialogs; false gives only the
     * optional update prompt.
     */
    private boolean isByUser;
    private ProcessingDialog processingDialog;
    private String deviceId;
    private CommonPreferenceUtil commonPreferenceUtil;
    private final PreferenceUtil preferenceUtil;

    /**
     * The message code of the 15-second timeout that check() posts and the response handling
     * removes.
     */
    private static final int CHECK_NET = 0x78;

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so build this object
     * on a thread that has one, such as the main thread. When the timeout fires, it closes the
     * progress dialog and shows the check-your-network toast.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_NET:
                    if (processingDialog != null && processingDialog.isShowing()) {
                        processingDialog.dismiss();
                    }
                    ToastUtils.showShortToast(R.string.f2_check_your_network);
                    break;
            }
        }
    };

    /**
     * Private, so instances come only from Builder. The progress dialog is created up front so
     * check() and the callbacks can show or dismiss it.
     */
    private CheckOtaUpdate(Activity context, String versionName, String sn, boolean isByUser, String deviceId) {
        this.context = context;
        this.versionName = versionName;
        this.sn = sn;
        this.isByUser = isByUser;
        this.deviceId = deviceId;
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(context);
        preferenceUtil = PreferenceUtil.getIntance();

        processingDialog = new ProcessingDialog(context, false);
    }

    /**
     * 提示最新版本的对话框
     */
    private void showLatestVersionDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(" ");
        // The title is a single space. The message appends the versionName given to the Builder,
        // which is the current version.
        alertDialogBuilder.setMessage(context.getString(R.string.f2_already_latest_version) + versionName);
        alertDialogBuilder.setPositiveButton(R.string.f2_dialog_btn_ok, null);
        alertDialogBuilder.setCancelable(true);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * 需要更新固件的对话框
     *
     * @param otaUpdateInfo
     */
    @SuppressLint("InflateParams")
    private void showNeedUpdateDialog(final OtaUpdateInfo otaUpdateInfo) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.f2_layout_need_update_dialog, null);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setCancelable(false);
        final CheckBox notRemindRb = (CheckBox) view.findViewById(R.id.rb_not_remind);
        TextView laterTv = (TextView) view.findViewById(R.id.tv_later);
        TextView updateNowTv = (TextView) view.findViewById(R.id.update_now_tv);
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        // 稍后更新
        laterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notRemindRb.isChecked()) {
                    preferenceUtil.setIgnoreVersionName(otaUpdateInfo.getVersionName());
                }
                dialog.dismiss();
            }
        });
        // 立即更新
        updateNowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the activity is launched, so it does not stay
                // behind the new screen.
                dialog.dismiss();
                launch(otaUpdateInfo);
            }
        });
    }

    /**
     * 跳转到检查软件更新页面
     */
    private void launch(OtaUpdateInfo otaUpdateInfo) {
        Intent intent = new Intent(context, CheckVersionActivity.class);
        // putExtra accepts this object, so OtaUpdateInfo is Serializable or Parcelable;
        // CheckVersionActivity reads it under the key "UPDATE_INFO".
        intent.putExtra("UPDATE_INFO", otaUpdateInfo);
        context.startActivity(intent);
    }

    /**
     * Removing CHECK_NET stops the timeout toast from appearing after the caller no longer wants
     * it.
     */
    public void dismissDialog() {
        if (processingDialog != null && processingDialog.isShowing()) {
            processingDialog.dismiss();
        }
        if (handler != null) {
            handler.removeMessages(CHECK_NET);
        }
    }

    /**
     * 检查升级
     */
    public void check() {
        // With no network, a user check only shows a toast, yet the request below is still sent. A
        // background check never shows the dialog or starts the timeout.
        if (isByUser && !NetUtils.isNetworkConnected(context)) {
            ToastUtils.showShortToast(R.string.f2_check_your_network);
        } else if (isByUser) {
            if (processingDialog != null) {
                processingDialog.show();
            }
            // 15 * 1000 = 15000 ms. If no response arrives by then, the handler closes the dialog
            // and shows the network toast.
            handler.sendEmptyMessageDelayed(CHECK_NET, 15 * 1000);
        }

        Ota ota = new Ota();
        ota.setApp_name(getDeviceName(commonPreferenceUtil.getBluetoothDeviceName()));
        // Example: versionName "1.2.3" becomes "10203" and then the int 10203; an empty or null
        // name gives 0.
        ota.setApp_version(Integer.parseInt(getVersionCode(versionName)));
        ota.setCurrent_version_name(versionName);
        ota.setDevice_type(getDeviceType());
        ota.setRoavcam_sn(sn);
        Log.d("MISS", " OTA ------------ " + ota.toString());
        Gson gson = new Gson();
        // The Ota object is serialized with Gson and posted as JSON to UPGRADE_URL.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(ota));
        OkHttpUtils.postAsyn(HttpUrls.UPGRADE_URL, new OkHttpUtils.ResultCallback<String>() {
            // Errors are not handled here. In a user check, the pending CHECK_NET message is what
            // closes the dialog and shows the network toast.
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                try {
                    // An empty body, or the literal text "null", means the firmware is current,
                    // but only in a user check. A background check sends such a body to the
                    // parser, and if that throws, the catch below records that no update is
                    // needed.
                    if (isByUser && (response == null || response.equals("null") || TextUtils.isEmpty(response))) {
                        if (processingDialog != null && processingDialog.isShowing()) {
                            processingDialog.dismiss();
                        }
                        handler.removeMessages(CHECK_NET);
                        showLatestVersionDialog();
                    } else {
                        OtaUpdateInfo otaUpdateInfo = UpdateJSONHandler.getOtaUpdateInfo(response);
                        LogUtil.i("mmp--->response---" + response);
                        if (isByUser) {
                            if (processingDialog != null && processingDialog.isShowing()) {
                                processingDialog.dismiss();
                            }
                            handler.removeMessages(CHECK_NET);
                            // An upgrade_flag of 1 means an update exists. A user check opens
                            // CheckVersionActivity directly, without the prompt and without
                            // checking the ignored version.
                            if (otaUpdateInfo.getUpgrade_flag() == 1) {
                                launch(otaUpdateInfo);
                                preferenceUtil.setFirmwareNeedUpdate(true);
                                EventBus.getDefault().post(new EventCenter<>(21, new FirmwareNeedUpdate(true)));
                            } else {
                                showLatestVersionDialog();
                                preferenceUtil.setFirmwareNeedUpdate(false);
                                EventBus.getDefault().post(new EventCenter<>(21, new FirmwareNeedUpdate(false)));
                            }
                        } else {
                            if (otaUpdateInfo.getUpgrade_flag() == 1) {
                                // An ignored version only suppresses the prompt; the need-update
                                // flag is still stored as true and the event is still posted.
                                if (!otaUpdateInfo.getVersionName().equals(preferenceUtil.getIgnoreVersionName())) {
                                    showNeedUpdateDialog(otaUpdateInfo);
                                }
                                preferenceUtil.setFirmwareNeedUpdate(true);
                                EventBus.getDefault().post(new EventCenter<>(21, new FirmwareNeedUpdate(true)));
                            } else {
                                preferenceUtil.setFirmwareNeedUpdate(false);
                                EventBus.getDefault().post(new EventCenter<>(21, new FirmwareNeedUpdate(false)));
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("MISS", "OTA response parse failed", e);
                    if (isByUser) {
                        if (processingDialog != null && processingDialog.isShowing()) {
                            processingDialog.dismiss();
                        }
                        handler.removeMessages(CHECK_NET);
                    }
                    preferenceUtil.setFirmwareNeedUpdate(false);
                    EventBus.getDefault().post(new EventCenter<>(21, new FirmwareNeedUpdate(false)));
                }
            }
        }, body);
    }

    // 获取设备类型
    private String getDeviceType() {
        return AppConfig.getDeviceType();
    }

    /**
     * 设备名称
     *
     * @param name
     * @return
     */
    private String getDeviceName(String name) {
        // Example: "Roav F2" becomes "Roav_F2"; the space is matched as a literal regex.
        return name.replaceAll(" ", "_");
    }

    /**
     * version code 由 version name 的点号换成0来表示
     *
     * @param firmwareVersion
     * @return
     */
    private String getVersionCode(String firmwareVersion) {
        // Each dot becomes a 0, for example "2.1" becomes "201"; a null or empty name gives "0".
        return TextUtils.isEmpty(firmwareVersion) ? "0" : firmwareVersion.replaceAll("\\.", "0");
    }

    /**
     * 构建类
     */
    public static class Builder {

        private Activity context;
        private String versionName;
        private String sn;
        private boolean isByUser;
        private String deviceId;

        /**
         * Fields left unset stay null, and isByUser stays false, which selects the background
         * mode.
         */
        public Builder(Activity context) {
            this.context = context;
        }

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Builder setDeviceSn(String sn) {
            this.sn = sn;
            return this;
        }

        public Builder setCheckUpdateByUser(boolean isByUser) {
            this.isByUser = isByUser;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * Copies the collected values into a new CheckOtaUpdate; each call returns a separate
         * instance.
         */
        public CheckOtaUpdate build() {
            return new CheckOtaUpdate(context, versionName, sn, isByUser, deviceId);
        }
    }
}
