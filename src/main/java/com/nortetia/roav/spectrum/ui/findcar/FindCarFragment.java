/*
 * Runs the car-finder screen. It inflates the layout, publishes the map container and the find
 * view through static fields, and embeds a FindCarMapFragment under a fixed tag in the host
 * activity's fragment manager. A FindCarPresenter created in onViewCreated reports charger state,
 * parking time, distance and photo changes back through the IFindCarView callbacks, which update
 * the find view and a rotating scanning indicator. onVisible and onInvisible forward to the map
 * fragment and the presenter and send Tracker launch and duration events. onDestroyView releases
 * the presenter, removes the map fragment and clears the static view fields.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.DeviceSpUtil;
import com.nortetia.roav.base.util.FileUtil;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.home.ui.HomeSubFragment;
import com.nortetia.roav.spectrum.ui.findcar.findcarstate.FindCarStateManager;
import com.nortetia.roav.spectrum.ui.view.FinCarMapContainer;
import com.nortetia.roav.spectrum.ui.view.NormalFindView;
import com.nortetia.roav.utils.storage.SPHelper;
import com.zenvaria.app.roav.fmplayer_f3.view.IFindCarView;

import java.io.File;

public class FindCarFragment extends HomeSubFragment implements IFindCarView {

    /**
     * Tag used by showMapFragment to find a map fragment already in the activity's fragment
     * manager, so a re-created view reuses it instead of adding a second one.
     */
    private static final String FIND_CAR_MAP = "findcarMapFragment";
    ImageView scanningView;
    RelativeLayout scanningViewContainer;
    public static FinCarMapContainer finCarMapContainer;
    public static NormalFindView normalFindView;
    private FindCarPresenter mPresenter;
    private FindCarMapFragment findcarMapFragment;
    /**
     * Last state applied by onChargerStateChange; it starts at 0, so a first reported state of 0
     * changes nothing.
     */
    private int chargerState;
    private FindCarConfigManager findCarConfigManager;
    /**
     * Start of the current per-state timing interval, reset by sendDuration; enterTime keeps the
     * moment the screen became visible for the total duration.
     */
    private long lastEnterStateTime;
    private long enterTime;
    /**
     * State used to label duration events, refreshed both in onVisible and on each state change.
     */
    private int currentChargerState;

    @Override
    protected int getLayout() {
        return R.layout.fragment_findcar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findCarConfigManager = FindCarConfigManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        finCarMapContainer = (FinCarMapContainer) contentView.findViewById(R.id.map_container);
        // The map container is given the full display height, not the fragment's height.
        finCarMapContainer.setScreenHeight(getScreenHeight());
        normalFindView = (NormalFindView) contentView.findViewById(R.id.normal_find_view);
        return contentView;

    }


    @Override
    protected void initViews() {
        scanningViewContainer = (RelativeLayout) findViewById(R.id.find_locating);
        scanningView = (ImageView) findViewById(R.id.scanning_view);
    }

    /**
     * Reads the default display's height in pixels, so it needs the fragment to be attached to an
     * activity.
     */
    private int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter's constructor immediately calls back into onChargerStateChange and the
        // time callbacks, so the find view must already be bound by onCreateView.
        mPresenter = new FindCarPresenter(this);
        initView();
        showMapFragment();
    }


    @Override
    public void onVisible() {
        if (findcarMapFragment != null && findcarMapFragment.isAdded()) {
            findcarMapFragment.onVisible();
        }
        mPresenter.onVisible();
        Tracker.sendEvent("CarFinder", "CarFinder_Launch");
        // States 1, 2 and 4 get their own launch event, and any other state sends only the generic
        // one.
        currentChargerState = FindCarStateManager.getInstance().getChargerState();
        switch (currentChargerState) {
            case 1:
                Tracker.sendEvent("CarFinder", "CarFinder_Driving_Launch");
                break;
            case 2:
                Tracker.sendEvent("CarFinder", "CarFinder_FindCarNA_Launch");
                break;
            case 4:
                Tracker.sendEvent("CarFinder", "CarFinder_FindCar_Launch");
                break;
        }
        // Both timers restart at the same instant, so sendDuration measures from visibility until
        // the first state change.
        lastEnterStateTime = System.currentTimeMillis();
        enterTime = lastEnterStateTime;
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        if (findcarMapFragment != null && findcarMapFragment.isAdded()) {
            findcarMapFragment.onInvisible();
        }
        mPresenter.onInvisible();
        // Closes the last per-state interval before the total is reported. For example, visible at
        // 0 s, a state change at 30 s and hidden at 50 s gives 30 s for the first state, 20 s for
        // the second and a total of 50 s.
        sendDuration();
        long leaveDuration = System.currentTimeMillis() - enterTime;
        Tracker.sendEvent("CarFinder", "CarFinder_Duration", leaveDuration);

    }

    /**
     * Reports the time since lastEnterStateTime and starts a new interval at now. Only states 1
     * and 4 are reported, but the interval is reset for every state. currentChargerState is
     * refreshed in onVisible and on every state change, so each interval is labelled with its own
     * state.
     */
    private void sendDuration() {
        long currentLeaveTime = System.currentTimeMillis();
        long duration = currentLeaveTime - lastEnterStateTime;
        lastEnterStateTime = currentLeaveTime;
        switch (currentChargerState) {
            case 1:
                Tracker.sendEvent("CarFinder", "CarFinder_Driving_Duration", duration);
                break;
            case 4:
                Tracker.sendEvent("CarFinder", "CarFinder_FindCar_Duration", duration);
                break;
        }
    }

    private void initView() {
        normalFindView.setOnAlertClockClick(view -> startClockAlert());
        normalFindView.setOnTakePictureClick(view -> takeOrRecordPicture());
        normalFindView.setOnLocateClick(view -> startMapActivity());
    }

    private void startClockAlert() {
        // park_time defaults to 0 when unset. If it is now or later the clock screen opens,
        // otherwise the time-setting screen opens, so an unset value leads to settings.
        long notifyTime = SPHelper.get(mActivity, "f4-app").getLong("park_time", 0);
        if (System.currentTimeMillis() - notifyTime <= 0) {
            startActivity(new Intent(getActivity(), TimeClockActivity.class));
        } else {
            startActivity(new Intent(getActivity(), TimeSettingActivity.class));
        }
        if (FindCarStateManager.getInstance().getChargerState() == 1) {
            Tracker.sendEvent("CarFinder", "CarFinder_Driving_ParkAlert");
        }

    }

    /**
     * Does nothing without external storage or when no capture file is configured. An existing
     * photo opens the viewer. Otherwise the manual-photo flag is cleared and the host, which must
     * be a HomeActivity for the cast, checks permission and takes a picture.
     */
    private void takeOrRecordPicture() {
        if (FileUtil.hasExternalStorage()) {
            File captureImageFile = findCarConfigManager.getCaptureImageFile();
            if (captureImageFile != null) {
                if (captureImageFile.exists()) {
                    Intent intent = new Intent(getActivity(), RecordPictureActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        DeviceSpUtil.getDeviceHelper(mActivity).putBoolean("has_manual_photo", false).apply();
                        ((HomeActivity) activity).checkPermissionAndTakePicture();
                    }
                }
                // Sent in state 1 for both branches, viewing or taking a photo.
                if (FindCarStateManager.getInstance().getChargerState() == 1) {
                    Tracker.sendEvent("CarFinder", "CarFinder_Driving_Take Photo");
                }
            }
        }
    }

    private void startMapActivity() {
        startActivity(new Intent(getActivity(), MapRecordLocationActivity.class));
    }


    @Override
    public void onChargerStateChange(int state) {
        // Repeated reports of the same state are ignored. On the first call from the presenter's
        // constructor, currentChargerState is still 0, so sendDuration reports nothing.
        if (chargerState != state) {
            AppLogs.d(TAG, "onChargerStateChange" + state);
            sendDuration();
            this.chargerState = state;
            currentChargerState = state;
            normalFindView.setState(state);
            // Only state 3 shows the scanning indicator, and other states hide its container.
            scanningViewContainer.setVisibility(chargerState == 3 ? View.VISIBLE : View.GONE);
            if (chargerState == 3) {
                startScanning();
            }
        }
    }

    private void startScanning() {
        // Any running rotation is cancelled first, so re-entering state 3 restarts the animation
        // rather than layering a second one.
        Animation nowAnimation = scanningView.getAnimation();
        if (nowAnimation != null) {
            nowAnimation.cancel();

        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.locate_rotate);
        // The identity interpolator replaces the resource's own interpolator, giving a constant
        // rotation speed.
        animation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        scanningView.startAnimation(animation);
    }

    @Override
    public void onParkLastTimeChange(String lastParkTime) {
        normalFindView.setLastParkTime(lastParkTime);
    }

    /**
     * The time spent in the car is not shown on this screen.
     */
    @Override
    public void onInCarLastTimeChange(String lastInCarTime) {
    }

    private void hideMapFragment() {
        AppLogs.i(TAG, "hideMapFragment:" + (null == findcarMapFragment) + ":isadd");

        if (findcarMapFragment != null) {


            if (!findcarMapFragment.isAdded()) {
                AppLogs.i(TAG, "no add");
                return;
            }
            // The map fragment lives in the activity's fragment manager, not a child manager, so
            // it is removed there. Allowing state loss lets the removal run even after the
            // activity state has been saved. The field keeps the instance for a later
            // showMapFragment.
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(findcarMapFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void showMapFragment() {
        AppLogs.i(TAG, "showMapFragment");
        // Lookup order is the field first, then the tag, then a new instance.
        if (findcarMapFragment == null) {
            findcarMapFragment = (FindCarMapFragment) getActivity().getSupportFragmentManager().findFragmentByTag(FIND_CAR_MAP);
        }
        if (findcarMapFragment == null) {
            findcarMapFragment = new FindCarMapFragment();
        }
        if (findcarMapFragment.isAdded()) {
            AppLogs.i(TAG, "findcarMapFragment isAdd");
            return;
        }
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The fragment is placed into the map container from this fragment's layout while being
        // owned by the activity.
        fragmentTransaction.add(R.id.map_container, findcarMapFragment, FIND_CAR_MAP);
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    public void onLeftTimeChange(String leftTime) {
    }

    @Override
    public void onDistanceChange(int distance, float accuracy) {
        normalFindView.setCurrentDistance(distance, accuracy);
    }

    @Override
    public void onPhotoExistChange() {
        normalFindView.changePhotoExist();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is destroyed first, which unregisters it from the event bus and stops its
        // timer before the views are released.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        hideMapFragment();
        if (normalFindView != null) {
            normalFindView.onStop();
            normalFindView = null;
        }

        // This clears the static references so the destroyed layout is not kept reachable.
        finCarMapContainer = null;
    }
}
