/*
 * Presenter for the F3 settings screen that fills an IF3SettingView from stored device preferences
 * and the update manager, and turns switch changes into LEDStateManager commands. The constructor
 * pushes the saved firmware version and the cached update flag, then registers on EventBus. From
 * then on, charging, LED, firmware and update events refresh the view on the main thread until
 * onDestroy unregisters. checkUpdate runs one server check at a time, guarded by isCheckUpdate,
 * and hands the result to the view's update screen.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

import android.content.Context;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.base.util.NetWorkUtils;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.f3ui.colorpicker.LEDStateChangeVo;
import com.nortetia.roav.spectrum.f3ui.colorpicker.LEDStateManager;
import com.nortetia.roav.spectrum.ota.CheckUpdateResponseEvent;
import com.nortetia.roav.spectrum.ota.CheckUpdatemanager;
import com.nortetia.roav.spectrum.ota.NeedUpdateEvent;
import com.nortetia.roav.spectrum.ota.UpdateDataResponse;
import com.nortetia.roav.spectrum.ota.UpdateDeviceInfo;
import com.nortetia.roav.spectrum.ui.findcar.model.ChargingStateChangeVo;
import com.nortetia.roav.utils.storage.SPHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * F3的设置界面presenter
 */
public class F3SettingPresenter implements F3SettingIPresenter {

    /**
     * Log tag passed to every AppLogs call in this class.
     */
    private static final String TAGS = F3SettingPresenter.class.getSimpleName();
    private  IF3SettingView view;
    private Context mContext;
    private String address;

    /**
     * Last LED state known here: set by switchLed, and overwritten from stored preferences or
     * LEDStateManager when events arrive.
     */
    private boolean isLedOpen;
    private SPHelper baseSpHelper;
    /**
     * Blocks overlapping checks: set when a check starts and cleared only in onError or at the end
     * of onNext, so if neither callback runs, later checkUpdate calls do nothing.
     */
    private boolean isCheckUpdate = false;

    /**
     * The view receives calls before EventBus registration, so it must already accept
     * onFrameVersionRead and changeUpDateNotify.
     */
    public F3SettingPresenter(IF3SettingView view) {
        this.view = view;
        mContext = ContextUtils.getInstance().getContext();
        baseSpHelper = SPHelper.get(mContext, "f4-app");
        address = baseSpHelper.getString("remote_device_address");

        refreshFrameVersion();
        EventBus.getDefault().register(this);
    }

    /**
     * Reads only local state, the stored firmware version and the manager's cached flag, so it
     * makes no network request.
     */
    private void refreshFrameVersion() {
        view.onFrameVersionRead(DeviceSpUtil.getDeviceHelper(mContext).getString("firmware_version"));
        boolean needUpdate = CheckUpdatemanager.getInstance().getNeedUpdate();
        view.changeUpDateNotify(needUpdate);
    }

    /**
     * Both this handler and onChargingStateChang subscribe to ChargingStateChangeVo, so one
     * charging event runs both and the version is pushed twice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCharingStateChange(ChargingStateChangeVo vo) {
        boolean charging = vo.isCharging();
        if (charging) {
            refreshFrameVersion();
        }
    }

    /**
     * The LED counts as on when no value has been stored yet.
     */
    private void initLedState() {
        isLedOpen = DeviceSpUtil.getDeviceHelper(mContext).getBoolean("isLEDOpen", true);
        view.setLedOpen(isLedOpen);
    }

    @Override
    public void checkUpdate() {
        AppLogs.d(TAGS, "checkUpdate");
        if (!isCheckUpdate){
            isCheckUpdate = true;
            view.showCheckProgress();
            CheckUpdatemanager checkUpdatemanager = CheckUpdatemanager.getInstance();
            checkUpdatemanager.setInOTA(true);
            final int currentVersion = checkUpdatemanager.getCurrentVersion();
            // The subscriber reports errors as a toast-style message: a network-off hint when
            // there is no connection, otherwise the no-update text.
            checkUpdatemanager.checkUpdatePositive(currentVersion,"check_active", new Subscriber<UpdateDataResponse>() {
                public void onSubscribe(Subscription s) { }
                public void onError(Throwable e) {
                    AppLogs.d(TAGS,"check update onNext onError");
                    checkUpdatemanager.setInOTA(false);
                    isCheckUpdate = false;
                    view.hideCheckProgress();
                    if (!NetWorkUtils.isNetworkConnected(mContext)) {
                        view.showMessage(mContext.getString(R.string.network_not_available));
                    } else {
                        view.showMessage(mContext.getString(R.string.update_not_avialeble));
                    }
                }
                public void onComplete() { }
                public void onNext(final UpdateDataResponse response) {
                    AppLogs.d(TAGS,"check update onNext");
                    // If full_package is null, every file field stays null with size 0 and
                    // needUpdate false, yet the update screen still opens with latestVersion set
                    // to app_version.
                    String fileName = null;
                    String filePath = null;
                    String fileMD5 = null;
                    int fileSize = 0;
                    boolean isNeedUpdate = false;
                    // full package exist
                    if(response.full_package != null){
                        fileName = response.full_package.file_name;
                        filePath = response.full_package.file_path;
                        fileSize = response.full_package.file_size;
                        fileMD5 = response.full_package.file_md5;
                        isNeedUpdate = true;
                    }
                    // UpdateDeviceInfo
                    UpdateDeviceInfo deviceInfo = new UpdateDeviceInfo.Builder()
                            .currentVersion(currentVersion)
                            .fileMD5(fileMD5)
                            .fileName(fileName)
                            .filePath(filePath)
                            .fileSize(fileSize)
                            .latestVersion(response.app_version)
                            .needUpdate(isNeedUpdate)
                            .withUpdate(false)
                            .build();
                    // start UI
                    view.startUpdateActivity(deviceInfo);
                    // The flag is cleared only after the update screen has been started, so a tap
                    // during the check is still ignored.
                    isCheckUpdate = false;
                    view.hideCheckProgress();
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        // Must be called when the screen closes, since EventBus otherwise keeps this presenter and
        // its view reachable.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void switchLed(boolean isOpen) {
        // Sends the command and tells the connect tab; the view's switch is reset from
        // LEDStateManager when a LEDStateChangeVo arrives.
        isLedOpen = isOpen;
        if (isLedOpen) {
            LEDStateManager.getInstance().openLED();
        } else {
            LEDStateManager.getInstance().closeLED();
        }
        // The event carries no data; it only tells listeners that the change came from this
        // screen.
        EventBus.getDefault().post(new LedStateSwitchVoFromSetting());
    }

    @Override
    public void changeBatterySave(boolean checked) {
        // commit writes synchronously, and the store is opened in multi-process mode so another
        // process can read the flag.
        SPHelper.get(mContext, "f4-app-multi-process",Context.MODE_MULTI_PROCESS).putBoolean("batterySaver",checked).commit();
    }

    @Override
    public void changeAlertState(boolean isOpenAlertRing) {
        // Only sends the command; the switch state is not saved here.
        if(isOpenAlertRing)LEDStateManager.getInstance().openUnConnectedRemind();
        else LEDStateManager.getInstance().closeUnConnectedRemind();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkUpdateForResult(CheckUpdateResponseEvent event) {
        // Events without a response are dropped, leaving the indicator unchanged.
        if(event==null || event.getUpdateDataResponse()==null){return;}
        UpdateDataResponse mUpdateDataResponse = event.getUpdateDataResponse();
        // This path only turns the indicator on; it is turned off only through NeedUpdateEvent or
        // the manager's cached flag.
        if(mUpdateDataResponse.full_package!= null){
            view.changeUpDateNotify(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeNeedUpdate(NeedUpdateEvent event){
        view.changeUpDateNotify(event.isNeedUpdate());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFirmwareVersion(FrameVersionChangeVo event){
        view.onFrameVersionRead(event.getFrameVersion());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLEDStateChange(LEDStateChangeVo vo) {
        // The state comes from the manager rather than from the event, so the switch always
        // matches LEDStateManager.
        isLedOpen = LEDStateManager.getInstance().isLEDOpen();
        view.setLedOpen(isLedOpen);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargingStateChang(ChargingStateChangeVo vo) {
        // A charging event with false changes nothing; with true, the LED switch, update flag and
        // firmware version are all reloaded from storage, the version defaulting to null when
        // absent.
        boolean charging = vo.isCharging();
        if (charging) {
            initLedState();
            view.changeUpDateNotify(CheckUpdatemanager.getInstance().getNeedUpdate());
            view.onFrameVersionRead(DeviceSpUtil.getDeviceHelper(mContext).getString("firmware_version",null));
        }
    }
}
