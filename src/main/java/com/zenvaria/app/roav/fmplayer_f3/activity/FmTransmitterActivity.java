/*
 * A settings screen for the FM transmitter's signal strength, chosen with normal and enhance radio
 * buttons, and its on/off mode, chosen from a popup list. Initial state comes from PreferenceUtil.
 * User choices go to the device through the FrequencyUtils obtained from F3BluetoothStateManager.
 * Events 23 and 18 carry device-reported changes back into the UI. The changeFmSignalBySync flag
 * stops a programmatic radio change from being sent back to the device, and a 500 ms window
 * throttles signal sends. While Bluetooth is not connected, radio touches and the mode row show a
 * warning dialog instead of acting.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.manager.F3BluetoothStateManager;
import com.zenvaria.app.roav.fmplayer_f3.utils.FrequencyUtils;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;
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
 * FM发射页面常规设置界面
 *
 */
public class FmTransmitterActivity extends BaseAppCompatActivity{
    private TitleView titleView;
    private TextView fmModeTv;
    private RadioGroup fmSignalRg;
    private RadioButton normalRb;
    private RadioButton enhanceRb;

    private RelativeLayout fmModeRl;
    private PopupDialog popupDialog;
    private TextView automaticallyOffHintTv;
    private AlertDialog alertDialog;
    private BluetoothTransferUtils bluetoothTransferUtils;
    /**
     * Set just before the code checks a radio button itself. The change listener clears it and
     * skips sending for that one change.
     */
    private boolean changeFmSignalBySync = false;
    /**
     * Time of the last signal command sent. Starting at 0 means the first user change always
     * passes the 500 ms check.
     */
    private long sendChangeFmSignalTime = 0;
    private PreferenceUtil preferenceUtil;

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_activity_fm_transmitter;
    }

    @Override
    protected void initViewsAndEvents() {
        titleView = findViewById(R.id.title_view);
        fmModeTv = findViewById(R.id.tv_fm_mode);
        fmSignalRg = findViewById(R.id.rg_fm_signal);
        normalRb = findViewById(R.id.rb_normal);
        enhanceRb = findViewById(R.id.rb_enhance);
        fmModeRl = findViewById(R.id.rl_fm_mode);
        automaticallyOffHintTv = findViewById(R.id.automatically_off_hint_tv);
        // initViewData checks the stored radio button before initViewListener installs the change
        // listener, so opening the screen sends nothing to the device.
        initViewData();
        initViewListener();
    }

    private void initViewData() {
        preferenceUtil = PreferenceUtil.getIntance();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(this);
        boolean fmSignalLevelIsEnhance = preferenceUtil.isFmSignalEnhance();
        int fmMode = preferenceUtil.getFmSwitch();
        if (fmSignalLevelIsEnhance){
            fmSignalRg.check(R.id.rb_enhance);
        } else {
            fmSignalRg.check(R.id.rb_normal);
        }
        setFmModeTextByMode(fmMode);
        initFmModeDialog();
    }

    private void initViewListener() {
        titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onCenterViewClick(View centerView) {

            }

            @Override
            public void onLeftViewClick(View leftView) {
                finish();
            }

            @Override
            public void onRightViewClick(View rightView) {

            }
        });
        fmSignalRg.setOnCheckedChangeListener((radioGroup, i) -> {
            if (changeFmSignalBySync){
                changeFmSignalBySync = false;
            } else {
                // The level sent to the device is 1 for normal and 5 for enhance. An unknown id
                // falls back to 1.
                int level = 1;
                if (i == R.id.rb_normal){
                    level = 1;
                } else if (i == R.id.rb_enhance){
                    level = 5;
                }
                FrequencyUtils frequencyUtils = F3BluetoothStateManager.getFrequencyUtils();
                if (frequencyUtils != null){
                    // A change less than 500 ms after the last send is dropped, even though the
                    // radio button stays checked. For example, with a send at t=1000 a tap at
                    // t=1400 gives 400, which is not over 500, so it is skipped. When
                    // frequencyUtils is null, nothing is sent and the timestamp is not updated.
                    if ((System.currentTimeMillis() - sendChangeFmSignalTime) > 500){
                        LogUtil.i("FM增强--->" + "level--->" + level);
                        frequencyUtils.setFMSenderSignalValue(level);
                        sendChangeFmSignalTime = System.currentTimeMillis();
                    }
                }
            }
        });
        // Returning true consumes the touch, so the button cannot toggle while disconnected.
        // Returning false lets the normal check handling run. This runs for every touch event, so
        // a single tap can call onDisconnect more than once.
        normalRb.setOnTouchListener((v, event) -> {
            boolean isDisconnect = false;
            if (!bluetoothTransferUtils.isConnected()){
                isDisconnect = true;
                onDisconnect();
            }
            return isDisconnect;
        });
        enhanceRb.setOnTouchListener((v, event) -> {
            boolean isDisconnect = false;
            if (!bluetoothTransferUtils.isConnected()){
                isDisconnect = true;
                onDisconnect();
            }
            return isDisconnect;
        });
        fmModeRl.setOnClickListener(v -> {
            if (!bluetoothTransferUtils.isConnected()){
                onDisconnect();
            } else {
                popupDialog.show();
            }
        });
    }

    /**
     * Applies a device-reported level. The flag is set only when the checked button actually
     * differs, because check() on an already-checked button fires no change event and the flag
     * would then stay set and swallow the user's next real change.
     */
    public void changeFmSignalLevel(boolean enhance){
        if (enhance){
            int id = fmSignalRg.getCheckedRadioButtonId();
            if (id == R.id.rb_normal){
                changeFmSignalBySync = true;
                fmSignalRg.check(R.id.rb_enhance);
            }
        } else {
            int id = fmSignalRg.getCheckedRadioButtonId();
            if (id == R.id.rb_enhance){
                changeFmSignalBySync = true;
                fmSignalRg.check(R.id.rb_normal);
            }
        }
    }

    public void changeFmMode(int mode){
        setFmModeTextByMode(mode);
    }

    /**
     * Mode 0 shows the "on" text and mode 2 the "off" text, and both hide the auto-off hint. Any
     * other value leaves the text and hint as they are.
     */
    private void setFmModeTextByMode(int mode){
        switch (mode){
            case 0:
                fmModeTv.setText(R.string.f3_fm_on);
                automaticallyOffHintTv.setVisibility(View.GONE);
                break;
            case 2:
                fmModeTv.setText(R.string.f3_fm_off);
                automaticallyOffHintTv.setVisibility(View.GONE);
                break;
            default:
                break;
        }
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
        if (eventCenter.getEventCode() == 23){
            // Event 23 carries a FmSignalLevel and event 18 a FmMode. A null payload is ignored.
            FmSignalLevel bean = (FmSignalLevel) eventCenter.getData();
            if (bean != null){
                changeFmSignalLevel(bean.isEnhance());
            }
        } else if (eventCenter.getEventCode() == 18){
            FmMode bean = (FmMode) eventCenter.getData();
            if (bean != null){
                changeFmMode(bean.getMode());
            }
        }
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
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    /**
     * Builds the warning dialog on first use and reuses it afterwards.
     */
    private void onDisconnect() {
        if (alertDialog == null){
            initAlertDialog();
        }
        alertDialog.show();
    }
    private void initAlertDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(R.string.f3_alert_dialog_title);
        alertDialogBuilder.setMessage(R.string.f3_alert_dialog_content);
        alertDialogBuilder.setPositiveButton(R.string.f3_btn_ok, null);
        alertDialog = alertDialogBuilder.create();
    }

    /**
     * List position 0 ("on") maps to stored switch value 0, and position 1 ("off") maps to 2.
     * Picking the mode already stored returns early, with no preference write, no device command
     * and no text change. Otherwise the preference and text are updated even when frequencyUtils
     * is null, in which case only the device command is skipped.
     */
    private void initFmModeDialog(){
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.f3_fm_on));
        list.add(getString(R.string.f3_fm_off));
        popupDialog = new PopupDialog(this, list);
        popupDialog.setOnItemClickListener((view, position) -> {
            int fmMode = R.string.f3_fm_on;
            FrequencyUtils frequencyUtils = F3BluetoothStateManager.getFrequencyUtils();
            int switchFm = preferenceUtil.getFmSwitch();
            switch (position){
                case 0:
                    //FM模式为打开
                    if (switchFm == 0){
                        return;
                    }
                    fmMode = R.string.f3_fm_on;
                    preferenceUtil.setFmSwitch(0);
                    automaticallyOffHintTv.setVisibility(View.GONE);
                    if (frequencyUtils != null){
                        frequencyUtils.setFmSenderTurnOnOrOff(true);
                    }
                    break;
                case 1:
                    //FM模式为关闭
                    if (switchFm == 2){
                        return;
                    }
                    fmMode = R.string.f3_fm_off;
                    preferenceUtil.setFmSwitch(2);
                    automaticallyOffHintTv.setVisibility(View.GONE);
                    if (frequencyUtils != null){
                        frequencyUtils.setFmSenderTurnOnOrOff(false);
                    }
                    break;
                default:
                    break;
            }
            if (fmModeTv != null){
                fmModeTv.setText(fmMode);
            }
        });
    }


}
