/*
 * Shows and changes the FM transmitter's signal strength (normal or enhanced) and its mode (always
 * on, off after one minute, or fully off). The starting state is read from PreferenceUtil. User
 * changes are sent through the FrequencyUtils that F2BluetoothStateManager returns. EventCenter
 * events with codes 23 and 18 update the same controls without sending a command back, and the
 * shared changeFmSignalBySync flag is what makes that possible. While Bluetooth is disconnected,
 * taps on the controls are intercepted and one lazily built alert dialog is shown instead.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.manager.F2BluetoothStateManager;
import com.zenvaria.app.roav.fmplayer_f2.utils.FrequencyUtils;
import com.zenvaria.app.roav.fmplayer_f2.widget.TitleView;
import com.qc.app.bt.bean.FmMode;
import com.qc.app.bt.bean.FmSignalLevel;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.popupdialog.library.PopupDialog;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：FM发射
 */
public class FmTransmitterActivity extends BaseAppCompatActivity {

    private PreferenceUtil preferenceUtil;

    private TitleView titleView;
    private TextView fmModeTv;
    private RadioGroup fmSignalRg;
    private RadioButton normalRb, enhanceRb;
    private RelativeLayout fmModeRl;

    /**
     * Set to true only just before a programmatic check that will really change the selection, so
     * the listener consumes it exactly once and resets it. If it were set when nothing changes, it
     * would swallow the user's next real change.
     */
    private boolean changeFmSignalBySync = false;//是否是同步状态--->Sync:同步的时候不发蓝牙指令
    /**
     * Holds the time of the last signal command that was sent. A change within 500 ms of it still
     * moves the radio selection but sends nothing.
     */
    private long sendChangeFmSignalTime = 0;//发送蓝牙指令的时间--->控制发送时间间隔

    private PopupDialog popupDialog;
    private TextView automaticallyOffHintTv;

    private BluetoothTransferUtils bluetoothTransferUtils;
    private AlertDialog alertDialog;

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_activity_fm_transmitter;
    }

    @Override
    protected void initViewsAndEvents() {
        titleView = (TitleView) findViewById(R.id.title_view);
        fmModeTv = (TextView) findViewById(R.id.tv_fm_mode);
        fmSignalRg = (RadioGroup) findViewById(R.id.rg_fm_signal);
        normalRb = (RadioButton) findViewById(R.id.rb_normal);
        enhanceRb = (RadioButton) findViewById(R.id.rb_enhance);
        fmModeRl = (RelativeLayout) findViewById(R.id.rl_fm_mode);
        automaticallyOffHintTv = (TextView) findViewById(R.id.automatically_off_hint_tv);

        // initViewData must run before initViewListener. That way the initial radio check from
        // preferences happens before the change listener exists and sends no command. It also
        // creates bluetoothTransferUtils and popupDialog, which the listeners use.
        initViewData();

        initViewListener();
    }

    /**
     * 初始化视图数据
     */
    private void initViewData() {
        preferenceUtil = PreferenceUtil.getIntance();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(this);
        boolean isEnhance = preferenceUtil.isFmSignalEnhance();
        int fmMode = preferenceUtil.getFmSwitch();
        if (isEnhance) {
            fmSignalRg.check(R.id.rb_enhance);
        } else {
            fmSignalRg.check(R.id.rb_normal);
        }
        setFmModeTextByMode(fmMode);

        // The popup is built once here and reused by every click on the mode row.
        initFmModeDialog();//初始化PopupDialog
    }


    /**
     * 初始化控件事件
     */
    private void initViewListener() {
        titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onCenterViewClick(View view) {

            }

            @Override
            public void onLeftViewClick(View view) {
                finish();
            }

            @Override
            public void onRightViewClick(View view) {

            }
        });

        // Handles both user taps and checks made from changeFmSignalLevel. Only the user path
        // sends a command.
        fmSignalRg.setOnCheckedChangeListener((group, checkedId) -> {
            if (changeFmSignalBySync) {//Sync:同步的时候不发蓝牙指令
                changeFmSignalBySync = false;
            } else {
                // The normal button maps to level 1 and the enhance button maps to level 5. An
                // unexpected id keeps the default of 1.
                int level = 1;//信号等级
                if (checkedId == R.id.rb_normal) {
                    level = 1;
                } else if (checkedId == R.id.rb_enhance) {
                    level = 5;
                }
                FrequencyUtils frequencyUtils = F2BluetoothStateManager.getFrequencyUtils();
                // For example, if the last send was at 1000 ms, a change at 1400 ms (400 ≤ 500) is
                // skipped, while a change at 1600 ms is sent. With no FrequencyUtils, nothing is
                // sent and the timestamp stays unchanged.
                if (frequencyUtils != null && System.currentTimeMillis() - sendChangeFmSignalTime > 500) {
                    LogUtil.i("FM增强--->level--->" + level);
                    frequencyUtils.setFMSenderSignalValue(level);
                    sendChangeFmSignalTime = System.currentTimeMillis();
                }
            }
        });

        // Returning true while disconnected keeps the RadioButton from seeing the touch, so the
        // selection does not change. This runs for every touch event of the gesture, not only for
        // the tap.
        normalRb.setOnTouchListener((v, event) -> {
            boolean isConsumeEvent = false;
            if (!bluetoothTransferUtils.isConnected()) {
                // 未连接蓝牙，消费事件。
                isConsumeEvent = true;
                onDisconnect();
            }
            return isConsumeEvent;
        });

        enhanceRb.setOnTouchListener((v, event) -> {
            boolean isConsumeEvent = false;
            if (!bluetoothTransferUtils.isConnected()) {
                // 未连接蓝牙，消费事件。
                isConsumeEvent = true;
                onDisconnect();
            }
            return isConsumeEvent;
        });

        fmModeRl.setOnClickListener(v -> {
            if (!bluetoothTransferUtils.isConnected()) {
                onDisconnect();
            } else {
                popupDialog.show();
            }
        });
    }

    /**
     * 同步修改FM增强状态
     */
    public void changeFmSignalLevel(boolean isEnhance) {
        // Acts only when the current selection differs from the requested one. This keeps the sync
        // flag from being left set when no change event will follow.
        if (isEnhance) {
            if (fmSignalRg.getCheckedRadioButtonId() == R.id.rb_normal) {
                changeFmSignalBySync = true;//Sync:同步的时候不发蓝牙指令
                fmSignalRg.check(R.id.rb_enhance);
            }
        } else {
            if (fmSignalRg.getCheckedRadioButtonId() == R.id.rb_enhance) {
                changeFmSignalBySync = true;//Sync:同步的时候不发蓝牙指令
                fmSignalRg.check(R.id.rb_normal);
            }
        }
    }


    /**
     * 同步修改FM模式
     */
    public void changeFmMode(int mode) {
        // Only the label and hint are updated. The stored mode in PreferenceUtil is left as it is,
        // and that stored value is what the popup handler compares against.
        setFmModeTextByMode(mode);
    }

    /**
     * 根据FM的模式，设置对应的文本
     */
    private void setFmModeTextByMode(int mode) {
        // Values 0, 1 and 2 match the popup item positions. Any other value leaves both the text
        // and the hint unchanged.
        switch (mode) {
            case 0://持续开启
                fmModeTv.setText(R.string.f2_fm_on);
                automaticallyOffHintTv.setVisibility(View.GONE);
                break;
            case 1://1分钟后关闭
                fmModeTv.setText(R.string.f2_fm_automatically_off);
                automaticallyOffHintTv.setVisibility(View.VISIBLE);
                break;
            case 2://完全关闭
                fmModeTv.setText(R.string.f2_fm_off);
                automaticallyOffHintTv.setVisibility(View.GONE);
                break;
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

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // The data is cast to the type that each code carries. Null data and any other code are
        // ignored.
        if (eventCenter.getEventCode() == 23) {//FM信号等级
            FmSignalLevel fmSignalLevel = (FmSignalLevel) eventCenter.getData();
            if (fmSignalLevel != null) {
                changeFmSignalLevel(fmSignalLevel.isEnhance());
            }
        } else if (eventCenter.getEventCode() == 18) {//FM模式
            FmMode fmMode = (FmMode) eventCenter.getData();
            if (fmMode != null) {
                changeFmMode(fmMode.getMode());
            }
        }
    }

    /**
     * 处理连接断开
     */
    private void onDisconnect() {
        // The dialog is created on the first disconnect and then reused.
        if (alertDialog == null) {
            initAlertDialog();
        }
        alertDialog.show();
    }


    private void initAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.f2_alert_dialog_title);
        builder.setMessage(R.string.f2_alert_dialog_content);
        // A null listener means the button only dismisses the dialog.
        builder.setPositiveButton(R.string.f2_btn_ok, null);
        alertDialog = builder.create();
    }


    /**
     * 初始化配置FM模式的dialog
     */
    private void initFmModeDialog() {
        // The item order must stay 0 = always on, 1 = off after one minute, 2 = fully off. The
        // click handler's positions and setFmModeTextByMode rely on this order.
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.f2_fm_on));//持续开启
        items.add(getString(R.string.f2_fm_automatically_off));//1分钟后关闭
        items.add(getString(R.string.f2_fm_off));//完全关闭

        popupDialog = new PopupDialog(this, items);
        popupDialog.setOnItemClickListener((v, position) -> {
            int stringId = R.string.f2_fm_on;
            FrequencyUtils frequencyUtils = F2BluetoothStateManager.getFrequencyUtils();
            // Picking the mode that is already stored returns early: nothing is saved or sent, and
            // the label is not touched.
            int fmMode = preferenceUtil.getFmSwitch();
            switch (position) {
                case 0://持续开启
                    if (fmMode != 0) {
                        stringId = R.string.f2_fm_on;
                        // The preference and hint are updated even when no FrequencyUtils is
                        // available, so the saved mode can be ahead of the device.
                        preferenceUtil.setFmSwitch(0);//保存配置
                        automaticallyOffHintTv.setVisibility(View.GONE);
                        if (frequencyUtils != null) {
                            // "Always on" turns the transmitter on and clears the one-minute
                            // turn-off. Mode 1 sets that turn-off, and mode 2 only turns the
                            // transmitter off.
                            frequencyUtils.setFmSenderTurnOnOrOff(true);
                            frequencyUtils.setFmSenderTurnOffOneMinute(false);
                        }
                    } else {
                        return;
                    }
                    break;
                case 1://1分钟后关闭
                    if (fmMode != 1) {
                        stringId = R.string.f2_fm_automatically_off;
                        preferenceUtil.setFmSwitch(1);//保存配置
                        automaticallyOffHintTv.setVisibility(View.VISIBLE);
                        if (frequencyUtils != null) {
                            frequencyUtils.setFmSenderTurnOnOrOff(true);
                            frequencyUtils.setFmSenderTurnOffOneMinute(true);
                        }
                    } else {
                        return;
                    }
                    break;
                case 2://完全关闭
                    if (fmMode != 2) {
                        stringId = R.string.f2_fm_off;
                        preferenceUtil.setFmSwitch(2);//保存配置
                        automaticallyOffHintTv.setVisibility(View.GONE);
                        if (frequencyUtils != null) {
                            frequencyUtils.setFmSenderTurnOnOrOff(false);
                        }
                    } else {
                        return;
                    }
                    break;
            }
            // This runs only after a real mode change, because choosing the same mode returned
            // earlier.
            if (fmModeTv != null) {
                fmModeTv.setText(stringId);
            }
        });
    }


}
