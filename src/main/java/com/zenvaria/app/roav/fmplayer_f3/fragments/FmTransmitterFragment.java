/*
 * Shows and edits the FM transmitter's signal level and on/off mode, keeping the screen and the
 * Bluetooth device in step in both directions. Stored preferences set the radio group and mode
 * label when the views are built. Device events from the event bus then update them without
 * sending a command back, using changeFmSignalBySync to make the radio-group listener skip one
 * change. While disconnected, taps on the radio buttons or the mode row show an alert instead.
 * Otherwise they send the new level or mode through the FrequencyUtils from
 * F3BluetoothStateManager, and the stored FM switch value lets the mode dialog ignore picking the
 * mode already in force.
 */
package com.zenvaria.app.roav.fmplayer_f3.fragments;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.app.roav.bt.utils.APKVersionCodeUtils;
import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.manager.F3BluetoothStateManager;
import com.zenvaria.app.roav.fmplayer_f3.utils.FrequencyUtils;
import com.qc.app.bt.bean.FmMode;
import com.qc.app.bt.bean.FmSignalLevel;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.popupdialog.library.PopupDialog;
import com.qc.app.library.ui.fragment.BaseLazyFragment;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class FmTransmitterFragment extends BaseLazyFragment {
    private TextView fmModeTv;
    private RadioGroup fmSignalRg;
    private RadioButton normalRb;
    private RadioButton enhanceRb;
    private RelativeLayout fmModeRl;
    private PreferenceUtil preferenceUtil;
    private boolean changeFmSignalBySync = false;//为true时，本次选中变化来自蓝牙端同步
    private BluetoothTransferUtils bluetoothTransferUtils;
    private AlertDialog alertDialog;
    private PopupDialog popupDialog;
    /**
     * Time of the last signal-level send, in epoch milliseconds. The listener drops a send if 500
     * ms or less have passed since then: two changes 300 ms apart send only the first. Starting at
     * 0 means the first change is never throttled.
     */
    private long sendChangeFmSignalTime = 0;
    private TextView automaticallyOffHintTv;
    private TextView tv_version_name;
    private TextView tv_privacy_policy;
    private TextView tv_terms_conditions;

    @Override
    protected int getContentViewLayoutID() {

        return R.layout.f3_activity_fm_transmitter;
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // Code 23 carries an FmSignalLevel and code 18 an FmMode, as the casts show, and null
        // payloads are ignored. Both paths only update the screen and stored state and send
        // nothing to the device.
        if (eventCenter.getEventCode() == 23) {
            FmSignalLevel fmSignalLevel = (FmSignalLevel) eventCenter.getData();
            if (fmSignalLevel != null) {
                changeFmSignalLevel(fmSignalLevel.isEnhance());
            }
        } else if (eventCenter.getEventCode() == 18) {
            FmMode fmMode = (FmMode) eventCenter.getData();
            if (fmMode != null) {
                changeFmMode(fmMode.getMode());
            }
        }
    }

    @Override
    protected void initViewsAndEvents() {
        fmModeTv = (TextView) root.findViewById(R.id.tv_fm_mode);
        fmSignalRg = (RadioGroup) root.findViewById(R.id.rg_fm_signal);
        normalRb = (RadioButton) root.findViewById(R.id.rb_normal);
        enhanceRb = (RadioButton) root.findViewById(R.id.rb_enhance);
        fmModeRl = (RelativeLayout) root.findViewById(R.id.rl_fm_mode);
        automaticallyOffHintTv = (TextView) root.findViewById(R.id.automatically_off_hint_tv);
        tv_version_name = (TextView) root.findViewById(R.id.tv_version_name);
        tv_privacy_policy = (TextView) root.findViewById(R.id.tv_privacy_policy);
        tv_terms_conditions = (TextView) root.findViewById(R.id.tv_terms_conditions);
        // initViewData must run before initViewListener. It creates bluetoothTransferUtils and
        // popupDialog, which the listeners use. It also checks the stored signal level before the
        // change listener exists, so that first check sends nothing to the device.
        initViewData();
        initViewListener();
    }

    private void initViewData() {
        preferenceUtil = PreferenceUtil.getIntance();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(getActivity());
        boolean fmSignalEnhance = preferenceUtil.isFmSignalEnhance();
        int fmMode = preferenceUtil.getFmSwitch();
        if (fmSignalEnhance) {
            fmSignalRg.check(R.id.rb_enhance);
        } else {
            fmSignalRg.check(R.id.rb_normal);
        }
        setFmModeTextByMode(fmMode);
        initFmModeDialog();
        // The label is the localized version caption, a colon, then the app's version name.
        tv_version_name.setText(getString(R.string.f3_about_appVersion) + ":" + APKVersionCodeUtils.getVerName(getActivity()));
    }

    /**
     * 根据档位设置更新当前显示的“FM SIGNAL”（此时不会通知蓝牙设备更改配置）
     */
    public void changeFmSignalLevel(boolean enhance) {
        // The group is changed only when the shown state differs, and the flag is set right before
        // check() so the change it causes consumes it. Example: the device reports enhance while
        // normal is checked, so the flag becomes true and check(rb_enhance) fires the listener,
        // which clears the flag and returns without sending.
        if (enhance) {
            if (fmSignalRg.getCheckedRadioButtonId() == R.id.rb_normal) {
                changeFmSignalBySync = true;
                fmSignalRg.check(R.id.rb_enhance);
            }
        } else {
            if (fmSignalRg.getCheckedRadioButtonId() == R.id.rb_enhance) {
                changeFmSignalBySync = true;
                fmSignalRg.check(R.id.rb_normal);
            }
        }
    }

    /**
     * Updates the label and hint, and stores the mode as the switch value that the mode dialog
     * compares against.
     */
    public void changeFmMode(int mode) {
        // Storing the mode first keeps the dialog's equality check in step, so choosing the mode
        // the device just reported does nothing.
        preferenceUtil.setFmSwitch(mode);
        setFmModeTextByMode(mode);
    }

    private void setFmModeTextByMode(int fmMode) {
        // Values other than 0, 1 or 2 leave the label and hint unchanged. Only mode 1,
        // automatically off, shows the hint.
        switch (fmMode) {
            case 0:
                fmModeTv.setText(R.string.f3_fm_on);
                automaticallyOffHintTv.setVisibility(View.GONE);
                break;
            case 1:
                fmModeTv.setText(R.string.f3_fm_automatically_off);
                automaticallyOffHintTv.setVisibility(View.VISIBLE);
                break;
            case 2:
                fmModeTv.setText(R.string.f3_fm_off);
                automaticallyOffHintTv.setVisibility(View.GONE);
                break;
        }
    }

    private void initViewListener() {
        fmSignalRg.setOnCheckedChangeListener((group, checkedId) -> {
            if (changeFmSignalBySync) {//如果是同步蓝牙端fm配置，此时不需要通知蓝牙端更改配置
                // Clearing the flag here means each sync swallows exactly one change event.
                changeFmSignalBySync = false;
                return;
            }
            // Normal maps to level 1 and enhance to level 5. Any other id keeps the default of 1.
            int level = 1;
            if (checkedId == R.id.rb_normal) {
                level = 1;
            } else if (checkedId == R.id.rb_enhance) {
                level = 5;
            }
            FrequencyUtils frequencyUtils = F3BluetoothStateManager.getFrequencyUtils();
            // The send is skipped when no FrequencyUtils is available or the last send was within
            // 500 ms. In either case the group still shows the new choice, so the screen and
            // device can differ until the next sync event.
            if (frequencyUtils != null&&System.currentTimeMillis()-sendChangeFmSignalTime>500) {
                LogUtil.i("FM增强--->level--->"+level);
                frequencyUtils.setFMSenderSignalValue(level);
                // The timestamp is updated only after an actual send.
                sendChangeFmSignalTime = System.currentTimeMillis();
            }
        });
        // Returning true consumes the touch, so the button cannot become checked while
        // disconnected. Returning false lets the normal click and check go ahead.
        normalRb.setOnTouchListener((view, motionEvent) -> {
            if (!bluetoothTransferUtils.isConnected()) {
                onDisconnect();
                return true;
            } else {
                return false;
            }
        });
        enhanceRb.setOnTouchListener((view, motionEvent) -> {
            if (!bluetoothTransferUtils.isConnected()) {
                onDisconnect();
                return true;
            } else {
                return false;
            }
        });
        // popupDialog is built in initViewData, so it already exists when this click can happen.
        fmModeRl.setOnClickListener(v -> {
            if (!bluetoothTransferUtils.isConnected()) {
                onDisconnect();
            } else {
                popupDialog.show();
            }
        });
        // Opens the privacy policy page in whatever app handles an ACTION_VIEW intent for the
        // link.
        tv_privacy_policy.setOnClickListener(v -> {
            // 编写意图
            Intent intent = new Intent();
            // 设置action属性
            intent.setAction(Intent.ACTION_VIEW);
            // 设置想要展示的数据内容
            Uri uri = Uri.parse("https://docs.example/privacy-policy");
            intent.setData(uri);
            //通知activtiy处理传递的intent
            startActivity(intent);
        });
        // Opens the terms page the same way as the privacy link.
        tv_terms_conditions.setOnClickListener(v -> {
            // 编写意图
            Intent intent = new Intent();
            // 设置action属性
            intent.setAction(Intent.ACTION_VIEW);
            // 设置想要展示的数据内容
            Uri uri = Uri.parse("https://docs.example/terms-conditions");
            intent.setData(uri);
            //通知activtiy处理传递的intent
            startActivity(intent);
        });
    }

    private void initFmModeDialog() {
        // The list order fixes the position-to-mode mapping in onItemClick: 0 on, 1 automatically
        // off, 2 off. These match the values setFmModeTextByMode reads.
        List<String> fmModeList = new ArrayList<>();
        fmModeList.add(getString(R.string.f3_fm_on));
        fmModeList.add(getString(R.string.f3_fm_automatically_off));
        fmModeList.add(getString(R.string.f3_fm_off));
        popupDialog = new PopupDialog(getActivity(), fmModeList);
        popupDialog.setOnItemClickListener(new PopupDialog.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                int modeTextInt = R.string.f3_fm_on;
                FrequencyUtils frequencyUtils = F3BluetoothStateManager.getFrequencyUtils();
                // Each case returns early when the user picks the mode already stored, leaving the
                // label, hint and device untouched.
                int tmpFmMode = preferenceUtil.getFmSwitch();
                switch (position) {
                    case 0:
                        if (tmpFmMode == 0) {
                            return;
                        }
                        modeTextInt = R.string.f3_fm_on;
                        // The preference and hint change even when frequencyUtils is null, so the
                        // screen can show a mode the device was not told about.
                        preferenceUtil.setFmSwitch(0);
                        automaticallyOffHintTv.setVisibility(View.GONE);
                        if (frequencyUtils != null) {
                            // On means the transmitter is enabled and the one-minute auto-off is
                            // disabled.
                            frequencyUtils.setFmSenderTurnOnOrOff(true);
                            frequencyUtils.setFmSenderTurnOffOneMinute(false);
                        }
                        break;
                    case 1:
                        if (tmpFmMode == 1) {
                            return;
                        }
                        modeTextInt = R.string.f3_fm_automatically_off;
                        preferenceUtil.setFmSwitch(1);
                        automaticallyOffHintTv.setVisibility(View.VISIBLE);
                        if (frequencyUtils != null) {
                            // Automatically off keeps the transmitter on but enables the
                            // one-minute auto-off.
                            frequencyUtils.setFmSenderTurnOnOrOff(true);
                            frequencyUtils.setFmSenderTurnOffOneMinute(true);
                        }
                        break;
                    case 2:
                        if (tmpFmMode == 2) {
                            return;
                        }
                        modeTextInt = R.string.f3_fm_off;
                        preferenceUtil.setFmSwitch(2);
                        automaticallyOffHintTv.setVisibility(View.GONE);
                        if (frequencyUtils != null) {
                            // Off only turns the transmitter off; no one-minute auto-off setting
                            // is sent.
                            frequencyUtils.setFmSenderTurnOnOrOff(false);
                        }
                        break;
                    default:
                        break;
                }
                if (fmModeTv != null) {
                    fmModeTv.setText(modeTextInt);
                }
            }
        });
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected boolean isBindEventBusHere() {
        // Must be true for onEventComming to receive the device's signal-level and mode events.
        return true;
    }

    private void onDisconnect() {
        // The dialog is built on the first disconnected tap and reused after that. onDestroyView
        // clears it, so a new view gets a fresh one.
        if (alertDialog == null) {
            initAlertDialog();
        }
        alertDialog.show();
    }

    private void initAlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(R.string.f3_alert_dialog_title);
        alertDialogBuilder.setMessage(R.string.f3_alert_dialog_content);
        // A positive button with a null listener just closes the dialog.
        alertDialogBuilder.setPositiveButton(R.string.f3_btn_ok, null);
        alertDialog = alertDialogBuilder.create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A dialog still showing is dismissed before the reference is dropped with the view.
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
    }
}
