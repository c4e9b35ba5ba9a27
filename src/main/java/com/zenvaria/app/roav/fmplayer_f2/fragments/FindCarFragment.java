/*
 * Shows the car-finder screen: it builds the views, hosts a FindCarMapFragment inside
 * map_container, and lets FindCarPresenter push state, distance, park time and photo updates back
 * through the IFindCarView callbacks. Visibility changes are passed on to both the map fragment
 * and the presenter. Each visible period is timed, so Tracker gets a total duration plus per-state
 * durations that are split whenever the charger state changes. normalFindView and
 * finCarMapContainer are static, so they are set in initViewsAndEvents and cleared again in
 * onDestroyView.
 */
package com.zenvaria.app.roav.fmplayer_f2.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.MapRecordLocationActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.RecordPictureActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.TimeClockActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.TimeSettingActivity;
import com.zenvaria.app.roav.fmplayer_f2.config.ChargerState;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarStateManager;
import com.zenvaria.app.roav.fmplayer_f2.presenter.FindCarPresenter;
import com.zenvaria.app.roav.fmplayer_f3.view.IFindCarView;
import com.zenvaria.app.roav.fmplayer_f2.widget.FinCarMapContainer;
import com.zenvaria.app.roav.fmplayer_f2.widget.NormalFindView;
import com.qc.app.bt.bean.BluetoothState;
import com.qc.app.bt.bean.ChargingStateChangeVo;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.ui.fragment.BaseLazyFragment;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.nortetia.roav.base.util.FileUtil;

import java.io.File;

public class FindCarFragment extends BaseLazyFragment implements IFindCarView {

    private RelativeLayout scanningViewContainer;
    private ImageView scanningView;
    @SuppressLint("StaticFieldLeak")
    public static NormalFindView normalFindView;
    /**
     * Last state applied to the view. It starts at 0, which matches no ChargerState code, so the
     * first callback always passes the change check in onChargerStateChange.
     */
    private int chargerState;
    /**
     * State that the open duration slice is charged to; it is refreshed from FindCarStateManager
     * on each visible event and on each state change.
     */
    private int currentChargerState;
    public static FinCarMapContainer finCarMapContainer;
    private FindCarPresenter mPresenter;
    /**
     * Start of the current per-state slice; every sendDuration call moves it forward.
     */
    private long lastEnterStateTime;
    /**
     * Start of the whole visible period, used only for the total duration event.
     */
    private long enterTime;
    private FindCarConfigManager findCarConfigManager;
    private PreferenceUtil preferenceUtil;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_fragment_findcar;
    }

    @Override
    protected void initViewsAndEvents() {
        scanningViewContainer = (RelativeLayout) findViewById(R.id.find_locating);
        scanningView = (ImageView) findViewById(R.id.scanning_view);
        finCarMapContainer = (FinCarMapContainer) findViewById(R.id.map_container);
        // The container gets the height of the default display in pixels.
        finCarMapContainer.setScreenHeight(getScreenHeight());
        normalFindView = (NormalFindView) findViewById(R.id.normal_find_view);
        mPresenter = new FindCarPresenter(this);
        findCarConfigManager = FindCarConfigManager.getInstance();
        preferenceUtil = PreferenceUtil.getIntance();
        // initView wires clicks on normalFindView, so it must run after the lookup above.
        initView();
        showMapFragment();
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {
        // isAdded covers the time before showMapFragment's asynchronous commit lands and the time
        // after hideMapFragment has removed the fragment.
        if (findcarMapFragment != null && findcarMapFragment.isAdded()) {
            findcarMapFragment.onVisible();
        }
        if (mPresenter != null) {
            mPresenter.onVisible();
        }

        Tracker.sendEvent("CarFinder", "CarFinder_Launch");
        currentChargerState = FindCarStateManager.getInstance().getChargerState();

        // PARKING_RECORD_LOCATING and unknown codes send no launch event.
        switch (currentChargerState) {
            case ChargerState.IN_CAR:
                Tracker.sendEvent("CarFinder", "CarFinder_Driving_Launch");
                break;
            case ChargerState.PARKING_NO_RECORD:
                Tracker.sendEvent("CarFinder", "CarFinder_FindCarNA_Launch");
                break;
            case ChargerState.PARKING_FIND_GPS_NORMAL:
                Tracker.sendEvent("CarFinder", "CarFinder_FindCar_Launch");
                break;
        }
        // Both timers restart here, so time spent hidden is never counted.
        lastEnterStateTime = System.currentTimeMillis();
        enterTime = lastEnterStateTime;
    }

    @Override
    protected void onUserInvisible() {
        if (findcarMapFragment != null && findcarMapFragment.isAdded()) {
            findcarMapFragment.onInvisible();
        }
        if (mPresenter != null) {
            mPresenter.onInvisible();
        }
        // Closes the open per-state slice before the total is sent. For example, shown at 10,000
        // ms, state change at 14,000 and hidden at 20,000 gives slices of 4,000 and 6,000 and a
        // total of 10,000.
        sendDuration();
        long leaveDuration = System.currentTimeMillis() - enterTime;
        Tracker.sendEvent("CarFinder", "CarFinder_Duration", leaveDuration);
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // Only event code 2 is handled, and it carries a BluetoothState. State 0 pushes a
        // not-charging change into FindCarStateManager; all other states are ignored.
        if (eventCenter.getEventCode() == 2) {
            BluetoothState bluetoothState = (BluetoothState) eventCenter.getData();
            if (bluetoothState.getState() != 1) {
                if (bluetoothState.getState() == 0) {
                    //断开连接的话 要更新充电状态
                    FindCarStateManager.getInstance().onChargingStateChange(new ChargingStateChangeVo(false));
                }
            }
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    private void showMapFragment() {
        // Created once and reused, so a later call only adds it again if it is no longer added.
        if (findcarMapFragment == null) {
            findcarMapFragment = new FindCarMapFragment();
        }
        if (!findcarMapFragment.isAdded()) {
            // Uses the activity's fragment manager rather than this fragment's child manager, so
            // the map fragment stays until hideMapFragment removes it. commitAllowingStateLoss
            // lets the commit go through even after state was saved.
            FragmentTransaction fragmentTransaction =
                    getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.map_container, findcarMapFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        return screenHeight;
    }

    /**
     * Reports the time since lastEnterStateTime against currentChargerState and starts a new
     * slice. Only IN_CAR and PARKING_FIND_GPS_NORMAL are reported; time in other states is dropped
     * but still closes the slice.
     */
    private void sendDuration() {
        long currentLeaveTime = System.currentTimeMillis();
        long duration = currentLeaveTime - lastEnterStateTime;
        lastEnterStateTime = currentLeaveTime;
        switch (currentChargerState) {
            case ChargerState.IN_CAR:
                Tracker.sendEvent("CarFinder", "CarFinder_Driving_Duration", duration);
                break;
            case ChargerState.PARKING_FIND_GPS_NORMAL:
                Tracker.sendEvent("CarFinder", "CarFinder_FindCar_Duration", duration);
                break;
        }
    }

    private void initView() {
        normalFindView.setOnAlertClockClick(v -> startClockAlert());
        normalFindView.setOnTakePictureClick(v -> takeOrRecordPicture());
        normalFindView.setOnLocateClick(v -> startMapActivity());
    }

    private void startClockAlert() {
        long notifyTime = PreferenceUtil.getIntance().getParkTime();
        // A stored park time that is now or in the future opens TimeClockActivity, and one already
        // past opens TimeSettingActivity. For example, 5 minutes ahead shows the clock and 5
        // minutes ago asks for a new setting.
        if (System.currentTimeMillis() - notifyTime <= 0) {
            startActivity(new Intent(getActivity(), TimeClockActivity.class));
        } else {
            startActivity(new Intent(getActivity(), TimeSettingActivity.class));
        }
        if (FindCarStateManager.getInstance().getChargerState() == ChargerState.IN_CAR) {
            Tracker.sendEvent("CarFinder", "CarFinder_Driving_ParkAlert");
        }

    }

    private void takeOrRecordPicture() {
        // Without external storage, or when the config manager returns no capture file, nothing
        // opens and no tracking event is sent.
        if (FileUtil.hasExternalStorage()) {
            File captureImageFile = findCarConfigManager.getCaptureImageFile();
            if (captureImageFile != null) {
                // An existing file is shown in RecordPictureActivity. Otherwise the manual-photo
                // flag is cleared and the host, which must be an F2MainActivity for the cast,
                // checks permission and takes a new picture.
                if (captureImageFile.exists()) {
                    Intent intent = new Intent(getActivity(), RecordPictureActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        preferenceUtil.setHasManualPhoto(false);
                        ((F2MainActivity) activity).checkPermissionAndTakePicture(false);
                    }
                }
                if (FindCarStateManager.getInstance().getChargerState() == ChargerState.IN_CAR) {
                    Tracker.sendEvent("CarFinder", "CarFinder_Driving_Take Photo");
                }
            }
        }
    }

    private void startMapActivity() {
        startActivity(new Intent(getActivity(), MapRecordLocationActivity.class));
    }

    @Override
    public void onChargerStateChange(int chargerState) {
        // Repeated notices of the same state are ignored, so the duration slice and the scanning
        // animation are not restarted.
        if (this.chargerState != chargerState) {
            // Runs before the fields change, so the elapsed slice is charged to the previous
            // state.
            sendDuration();
            this.chargerState = chargerState;
            currentChargerState = chargerState;
            normalFindView.setState(chargerState);
            // The scanning overlay is visible only while locating and hidden for every other
            // state.
            scanningViewContainer.setVisibility(this.chargerState == ChargerState.PARKING_RECORD_LOCATING ? View.VISIBLE : View.GONE);
            if (this.chargerState == ChargerState.PARKING_RECORD_LOCATING) {
                startScanning();
            }
        }
    }

    private void startScanning() {
        //扫描动画view
        Animation nowAnimation = scanningView.getAnimation();
        // Stops any running animation first, so the rotation restarts from its beginning.
        if (nowAnimation != null) {
            nowAnimation.cancel();
        }
        Animation animation =
                AnimationUtils.loadAnimation(getContext(), R.anim.fc_locate_rotate);
        // Identity interpolation gives a constant rotation speed and replaces any interpolator
        // that the animation resource sets.
        animation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        scanningView.startAnimation(animation);
    }

    @Override
    public void onParkLastTimeChange(String time) {
        normalFindView.setLastParkTime(time);
    }

    /**
     * Ignored here; only park time and distance reach normalFindView.
     */
    @Override
    public void onInCarLastTimeChange(String time) {

    }

    @Override
    public void onLeftTimeChange(String time) {

    }

    @Override
    public void onDistanceChange(int distance, float homeAccuracy) {
        normalFindView.setCurrentDistance(distance, homeAccuracy);
    }

    @Override
    public void onPhotoExistChange() {
        normalFindView.changePhotoExist();
    }


    private FindCarMapFragment findcarMapFragment;

    /**
     * Removes the map fragment from the activity's manager when it is added, and only logs
     * otherwise.
     */
    private void hideMapFragment() {
        LogUtil.i("hideMapFragment:" + (findcarMapFragment == null) + ":isadd");
        if (findcarMapFragment != null) {
            if (!findcarMapFragment.isAdded()) {
                LogUtil.i("no add");
            } else {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(findcarMapFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        // Runs while getActivity() is still available, since the removal goes through the
        // activity's fragment manager.
        hideMapFragment();
        if (normalFindView != null) {
            // Stopped before the static reference is dropped.
            normalFindView.onStop();
            normalFindView = null;
        }
        // This clears the static references so the destroyed layout is not kept reachable.
        finCarMapContainer = null;
    }
}
