/*
 * Shows and changes the FM transmitter settings: signal strength (normal or enhanced), FM mode
 * (on, automatically off, off), the app version and two legal-page links. User choices are stored
 * through PreferenceUtil, and sent to the device through the FrequencyUtils from
 * F2BluetoothStateManager when one is available. Changes reported by the device arrive as
 * event-bus events and only update the UI and stored mode, without sending anything back. The
 * changeFmSignalBySync flag carries that difference from changeFmSignalLevel into the radio-group
 * listener. Touching the signal buttons or the mode row while Bluetooth is disconnected shows a
 * shared alert dialog instead of acting.
 */
package com.zenvaria.app.roav.fmplayer_f2.fragments;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.app.roav.bt.utils.APKVersionCodeUtils;
import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.manager.F2BluetoothStateManager;
import com.zenvaria.app.roav.fmplayer_f2.utils.FrequencyUtils;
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

public class FmTransmitterFragment extends BaseLazyFragment{

    private RadioGroup fmSignalRg;
    private RadioButton normalRb;
    private RadioButton enhanceRb;

    private PreferenceUtil preferenceUtil;
    private BluetoothTransferUtils bluetoothTransferUtils;

    private TextView tv_version_name;

    private TextView tv_privacy_policy;
    private TextView tv_terms_conditions;

    private RelativeLayout fmModeRl;
    private PopupDialog popupDialog;
    private TextView fmModeTv;
    private TextView automaticallyOffHintTv;

    private AlertDialog alertDialog;
    /**
     * Set just before a programmatic check() so the next listener call is treated as a device sync
     * and not sent; the listener clears it again.
     */
    private boolean changeFmSignalBySync = false;
    /**
     * Time of the last signal command that was sent, used to drop further commands that come less
     * than 500 ms later.
     */
    private long sendChangeFmSignalTime = 0;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_activity_fm_transmitter;
    }

    @Override
    protected void initViewsAndEvents() {
        fmModeTv = (TextView) root.findViewById(R.id.tv_fm_mode );
        fmSignalRg = (RadioGroup) root.findViewById(R.id.rg_fm_signal);
        normalRb = (RadioButton) root.findViewById(R.id.rb_normal);
        enhanceRb = (RadioButton) root.findViewById(R.id.rb_enhance);

        fmModeRl = (RelativeLayout) root.findViewById(R.id.rl_fm_mode);

        automaticallyOffHintTv = (TextView) root.findViewById(R.id.automatically_off_hint_tv);
        tv_version_name = (TextView) root.findViewById(R.id.tv_version_name);

        tv_privacy_policy = (TextView) root.findViewById(R.id.tv_privacy_policy);
        tv_terms_conditions = (TextView) root.findViewById(R.id.tv_terms_conditions);
        initViewData();
        initViewListener();

    }

    /**
     * Must run after the views are found, because it checks a radio button and fills text views;
     * the popup dialog is also built here.
     */
    private void initViewData(){
        preferenceUtil = PreferenceUtil.getIntance();
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(getActivity());
        boolean isEnhance = preferenceUtil.isFmSignalEnhance();
        int fmMode = preferenceUtil.getFmSwitch();
        if(isEnhance){
            // check() fires the change listener only if that listener is already set, and
            // initViewListener runs after this, so restoring the saved level sends nothing to the
            // device.
            fmSignalRg.check(R.id.rb_enhance);
        }else{
            fmSignalRg.check(R.id.rb_normal);
        }
        setFmModeTextByMode(fmMode);
        initFmModeDialog();
        // Shows the label, a colon, and the version name, for example "label:1.2".
        tv_version_name.setText(getString(R.string.f2_about_appVersion) + ":" + APKVersionCodeUtils.getVerName(getActivity()));
    }

    private void initViewListener(){
        fmSignalRg.setOnCheckedChangeListener((radioGroup, checkedId) -> {
                    // A programmatic change from changeFmSignalLevel only consumes the flag, so a
                    // level reported by the device is not echoed back to it.
                    if(changeFmSignalBySync){
                        changeFmSignalBySync = false;
                    }else{
                        // Normal maps to level 1 and enhanced to level 5; any other id keeps the
                        // default of 1.
                        int level = 1;
                        if(checkedId==R.id.rb_normal){
                            level = 1;
                        }else if(checkedId==R.id.rb_enhance){
                            level = 5;
                        }
                        FrequencyUtils frequencyUtils = F2BluetoothStateManager.getFrequencyUtils();
                        // Throttles commands: with one sent at t=1000 ms, a change at t=1300 ms is
                        // not sent because 300 is not above 500, while one at t=1600 ms is. The
                        // radio button still shows the new choice either way.
                        if(frequencyUtils != null && System.currentTimeMillis() - sendChangeFmSignalTime > 500){
                            LogUtil.i("FM增强--->"+"level--->"+level);
                            frequencyUtils.setFMSenderSignalValue(level);
                            sendChangeFmSignalTime = System.currentTimeMillis();
                        }
                    }
                });
        // Returning true consumes the touch, so the button cannot be toggled while disconnected;
        // returning false lets the normal radio handling run.
        normalRb.setOnTouchListener((v, event) ->{
                    if(!bluetoothTransferUtils.isConnected()){
                        onDisconnect();
                        return true;
                    }
                    return false;
                });
        enhanceRb.setOnTouchListener((v, event) ->{
                    if(!bluetoothTransferUtils.isConnected()){
                        onDisconnect();
                        return true;
                    }
                    return false;
                });

        // The mode popup only opens while connected; otherwise the disconnect alert is shown.
        fmModeRl.setOnClickListener(v -> {
                    if (!bluetoothTransferUtils.isConnected()) {
                        onDisconnect();
                    } else {
                        popupDialog.show();
                    }
        });

        // Opens the privacy page in whatever app handles a VIEW intent for that URI.
        tv_privacy_policy.setOnClickListener(v -> {
                    Intent main = new Intent("android.intent.action.VIEW");
                    main.setData(Uri.parse("https://legal.example/privacy-policy"));
                    startActivity(main);
                });
        tv_terms_conditions.setOnClickListener(v -> {
                    Intent main = new Intent("android.intent.action.VIEW");
                    main.setData(Uri.parse("https://legal.example/terms-conditions"));
                    startActivity(main);
        });
    }

    /**
     * Only calls check() when the shown level differs. RadioGroup.check() on the id that is
     * already checked does not call the listener, so setting the flag then would leave it set and
     * swallow the user's next real change.
     */
    public void changeFmSignalLevel(boolean isEnhance){
        if(isEnhance){
            if(fmSignalRg.getCheckedRadioButtonId() == R.id.rb_normal){
                changeFmSignalBySync = true;
                fmSignalRg.check(R.id.rb_enhance);
            }
        }else{
            if(fmSignalRg.getCheckedRadioButtonId() == R.id.rb_enhance){
                changeFmSignalBySync = true;
                fmSignalRg.check(R.id.rb_normal);
            }
        }
    }

    /**
     * Called for a mode reported by the device: stores and displays it but sends no command,
     * unlike the popup path.
     */
    public void changeFmMode(int fmMode){
        preferenceUtil.setFmSwitch(fmMode);
        setFmModeTextByMode(fmMode);
    }

    /**
     * Mode 0 is on, 1 is automatically off and 2 is off; only mode 1 shows the auto-off hint. Any
     * other value leaves the text and hint as they were.
     */
    private void setFmModeTextByMode(int fmMode){
        switch (fmMode){
            case 0:
                fmModeTv.setText(R.string.f2_fm_on);
                automaticallyOffHintTv.setVisibility(View.GONE);
                break;
            case 1:
                fmModeTv.setText(R.string.f2_fm_automatically_off);
                automaticallyOffHintTv.setVisibility(View.VISIBLE);
                break;
            case 2:
                fmModeTv.setText(R.string.f2_fm_off);
                automaticallyOffHintTv.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Popup positions 0, 1 and 2 match modes 0, 1 and 2 in the order the items are added.
     */
    private void initFmModeDialog(){
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.f2_fm_on));
        items.add(getString(R.string.f2_fm_automatically_off));
        items.add(getString(R.string.f2_fm_off));
        popupDialog = new PopupDialog(getActivity(), items);
        popupDialog.setOnItemClickListener(new PopupDialog.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                int textId = R.string.f2_fm_on;
                FrequencyUtils frequencyUtils = F2BluetoothStateManager.getFrequencyUtils();
                // Choosing the mode that is already stored returns early, so neither the
                // preference, the text nor the device is touched.
                int fmMode = preferenceUtil.getFmSwitch();
                switch (position) {
                    case 0:
                        if(fmMode!=0){
                            textId = R.string.f2_fm_on;
                            preferenceUtil.setFmSwitch(0);
                            automaticallyOffHintTv.setVisibility(View.GONE);
                            // The preference and hint change even when no FrequencyUtils is
                            // available, so the stored mode can differ from the device's state
                            // until it reports back.
                            if(frequencyUtils != null){
                                frequencyUtils.setFmSenderTurnOnOrOff(true);
                                // Mode 0 turns the sender on and clears the one-minute auto-off;
                                // mode 1 below turns it on and sets that auto-off.
                                frequencyUtils.setFmSenderTurnOffOneMinute(false);
                            }
                        }else{
                            return;
                        }
                        break;
                    case 1:
                        if(fmMode!=1){
                            textId = R.string.f2_fm_automatically_off;
                            preferenceUtil.setFmSwitch(1);
                            automaticallyOffHintTv.setVisibility(View.VISIBLE);
                            if(frequencyUtils != null){
                                frequencyUtils.setFmSenderTurnOnOrOff(true);
                                frequencyUtils.setFmSenderTurnOffOneMinute(true);
                            }
                        }else{
                            return;
                        }
                        break;
                    case 2:
                        if(fmMode!=2){
                            textId = R.string.f2_fm_off;
                            preferenceUtil.setFmSwitch(2);
                            automaticallyOffHintTv.setVisibility(View.GONE);
                            if(frequencyUtils != null){
                                // Mode 2 only switches the sender off and leaves the one-minute
                                // setting unchanged.
                                frequencyUtils.setFmSenderTurnOnOrOff(false);
                            }
                        }else{
                            return;
                        }
                        break;
                }
                if(fmModeTv != null)
                    fmModeTv.setText(textId);
            }
        });
    }

    /**
     * Builds the alert on first use and reuses it afterwards; onDestroyView clears it, so a
     * recreated view builds a new one.
     */
    private void onDisconnect(){
        if(alertDialog == null){
            initAlertDialog();
        }
        alertDialog.show();
    }

    private void initAlertDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(R.string.f2_alert_dialog_title);
        alertDialogBuilder.setMessage(R.string.f2_alert_dialog_content);
        // A null listener means OK only closes the dialog.
        alertDialogBuilder.setPositiveButton(R.string.f2_btn_ok,null);
        alertDialog = alertDialogBuilder.create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a showing dialog before the view is gone and drops the reference, so the next
        // view does not reuse a dialog tied to the old one.
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
    }

    /**
     * Fragment第一次不可见到可见的时候调用
     */
    @Override
    protected void onFirstUserVisible() {

    }

    /**
     * Fragment用户可见的时候调用
     */
    @Override
    protected void onUserVisible() {

    }

    /**
     * Fragment用户不可见的时候调用
     */
    @Override
    protected void onUserInvisible() {

    }

    /**
     * 设置在Fragment真正initViews()调用前的Loading显示在哪个View上
     *
     * @return the loading target view
     */
    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    /**
     * 如果Fragment要接收事件，请重写此方法和isBindEventBusHere()方法
     *
     * @param eventCenter the event center
     */
    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // Event 23 carries a FmSignalLevel and event 18 a FmMode; a null payload is ignored and
        // other codes do nothing.
        if(eventCenter.getEventCode() == 23){
            FmSignalLevel fmSignalLevel = (FmSignalLevel)eventCenter.getData();
            if(fmSignalLevel != null){
                changeFmSignalLevel(fmSignalLevel.isEnhance());
            }
        }else if(eventCenter.getEventCode() == 18){
            FmMode fmMode = (FmMode)eventCenter.getData();
            if(fmMode != null){
                changeFmMode(fmMode.getMode());
            }
        }
    }

    /**
     * 如果Fragment需要接收事件，请返回true
     *
     * @return 是否需要接收事件
     */
    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }
}
