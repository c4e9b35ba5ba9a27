/*
 * Shows the car-finder screen: a map child fragment placed in the map container, a NormalFindView
 * whose clock, photo and locate buttons open other screens, and a scanning animation shown while
 * the parked location is being recorded. A FindCarPresenter reports state, park time, distance and
 * photo changes through the IFindCarView callbacks, which forward them to the views. The
 * visibility callbacks start and stop the map fragment and the presenter and drive analytics:
 * onUserVisible records the entry time and state, and each state change or hide sends the time
 * spent in the previous state. The two views sit in public static fields and are cleared in
 * onDestroyView.
 */
package com.zenvaria.app.roav.fmplayer_f3.fragments;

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

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.MapRecordLocationActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.RecordPictureActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.TimeClockActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.TimeSettingActivity;
import com.zenvaria.app.roav.fmplayer_f3.config.ChargerState;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarStateManager;
import com.zenvaria.app.roav.fmplayer_f3.presenter.FindCarPresenter;
import com.zenvaria.app.roav.fmplayer_f3.view.IFindCarView;
import com.zenvaria.app.roav.fmplayer_f3.widget.FinCarMapContainer;
import com.zenvaria.app.roav.fmplayer_f3.widget.NormalFindView;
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


  /**
   * Public and static, so it can be reached without a fragment reference; it is set in
   * initViewsAndEvents and nulled in onDestroyView, so any reader must expect null once the view
   * is gone.
   */
  public static FinCarMapContainer finCarMapContainer;
  @SuppressLint("StaticFieldLeak")
  public static NormalFindView normalFindView;
  /**
   * Last state applied to the views. It starts at 0, which matches no ChargerState code, so the
   * first onChargerStateChange call with any real state always updates the views.
   */
  private int chargerState;
  /**
   * State read in onUserVisible and kept current by onChargerStateChange. sendDuration uses it to
   * pick which duration event to send.
   */
  private int currentChargerState;
  /**
   * Start of the current state's timing window; sendDuration moves it to the send time so that
   * back-to-back durations never overlap.
   */
  private long lastEnterStateTime;

  private FindCarPresenter mPresenter;
  private RelativeLayout scanningViewContainer;
  private ImageView scanningView;
  private FindCarMapFragment findcarMapFragment;
  private PreferenceUtil preferenceUtil;
  private FindCarConfigManager findCarConfigManager;
  /**
   * Start of the whole visible session; unlike lastEnterStateTime it is not reset by state
   * changes.
   */
  private long enterTime;

  @Override
  protected int getContentViewLayoutID() {
    return R.layout.f3_fragment_findcar;
  }

  @Override
  protected void initViewsAndEvents() {
    scanningViewContainer = (RelativeLayout) findViewById(R.id.find_locating);
    scanningView = (ImageView) findViewById(R.id.scanning_view);
    finCarMapContainer = (FinCarMapContainer) findViewById(R.id.map_container);
    finCarMapContainer.setScreenHeight(getScreenHeight());
    normalFindView = (NormalFindView) findViewById(R.id.normal_find_view);
    mPresenter = new FindCarPresenter(this);
    findCarConfigManager = FindCarConfigManager.getInstance();
    preferenceUtil = PreferenceUtil.getIntance();
    initView();
    // Runs after the views are found because the map fragment is added into the map_container
    // view.
    showMapFragment();
  }

  @Override
  protected void onFirstUserVisible() {

  }

  @Override
  protected void onUserVisible() {
    // isAdded keeps these calls away from a map fragment that was created but is not, or is no
    // longer, attached.
    if (findcarMapFragment != null && findcarMapFragment.isAdded()) {
      findcarMapFragment.onVisible();
    }
    if (mPresenter != null) {
      mPresenter.onVisible();
    }
    Tracker.sendEvent("CarFinder", "CarFinder_Launch");
    // The state is read from the manager here rather than taken from chargerState.
    // PARKING_RECORD_LOCATING sends no launch event, and PARKING_NO_RECORD has a launch event but
    // no duration event in sendDuration.
    currentChargerState = FindCarStateManager.getInstance().getChargerState();
    switch (currentChargerState) {
      case ChargerState.IN_CAR:
        Tracker.sendEvent("CarFinder", "CarFinder_Driving_Launch");
        break;
      case ChargerState.PARKING_FIND_GPS_NORMAL:
        Tracker.sendEvent("CarFinder", "CarFinder_FindCar_Launch");
        break;
      case ChargerState.PARKING_NO_RECORD:
        Tracker.sendEvent("CarFinder", "CarFinder_FindCarNA_Launch");
        break;
    }
    // Both timers start at the same instant. For example, if the screen becomes visible at t=1000
    // and is hidden at t=6000 with no state change, both the state duration and the total duration
    // are 5000 ms.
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
    // Closes the current state's window first, then the total visible time since enterTime is sent
    // separately.
    sendDuration();
    long leaveDuration = System.currentTimeMillis() - enterTime;
    Tracker.sendEvent("CarFinder", "CarFinder_Duration",leaveDuration);
  }

  @Override
  protected View getLoadingTargetView() {
    return null;
  }


  @Override
  protected void onEventComming(EventCenter eventCenter) {
    // 2: bluetooth state change
    if (eventCenter.getEventCode() == 2) {
      BluetoothState state = (BluetoothState) eventCenter.getData();
      // 0: disconnected
      if (state.getState() == 0) {
        // A disconnect is passed to the state manager as a not-charging change.
        FindCarStateManager.getInstance().onChargingStateChange(new ChargingStateChangeVo(false));
      }
    }
  }

  @Override
  protected boolean isBindEventBusHere() {
    return true;
  }

  private int getScreenHeight() {
    DisplayMetrics dm = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    return dm.heightPixels;
  }

  /**
   * Sends the time since lastEnterStateTime for the state in currentChargerState, then moves the
   * window start to now. Only IN_CAR and PARKING_FIND_GPS_NORMAL produce an event; other states
   * just reset the window. For example, entering IN_CAR at t=2000 and switching state at t=9000
   * sends CarFinder_Driving_Duration with 7000.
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
        Tracker.sendEvent("CarFinder", "CarFinder_FindCar_Duration",
            duration);
        break;
    }
  }

  private void initView() {
    normalFindView.setOnAlertClockClick(v -> startClockAlert());
    normalFindView.setOnTakePictureClick(v -> takeOrRecordPicture());
    normalFindView.setOnLocateClick(v -> startMapActivity());
  }



  /**
   * A park time at or after now means a countdown is running, so the countdown screen opens. A
   * time already passed, including 0, opens the alarm setup screen instead. For example, park time
   * 5000 with now 8000 gives 3000 > 0, which leads to the settings screen.
   */
  private void startClockAlert() {
    long notifyTime = PreferenceUtil.getIntance().getParkTime();
    if (System.currentTimeMillis() - notifyTime <= 0) {
      // 展示倒计时页面
      startActivity(new Intent(getActivity(), TimeClockActivity.class));
    } else {
      // 设置闹钟提醒
      startActivity(new Intent(getActivity(), TimeSettingActivity.class));
    }
    if (FindCarStateManager.getInstance().getChargerState() == ChargerState.IN_CAR) {
      Tracker.sendEvent("CarFinder","CarFinder_Driving_ParkAlert");
    }

  }

  /**
   * Does nothing without external storage or when the config manager returns no capture file. An
   * existing file opens the photo viewer; otherwise the manual-photo flag is cleared and the host,
   * which is cast to F3MainActivity, checks permission and takes a picture. Both paths send the
   * driving photo event when in the car.
   */
  private void takeOrRecordPicture() {
    if (!FileUtil.hasExternalStorage()) {
      return;
    }
    File captureImageFile = findCarConfigManager.getCaptureImageFile();
    if (captureImageFile != null) {
      if (captureImageFile.exists()) { //查看拍摄的照片文件是否存在
        Intent intent2 = new Intent(getActivity(), RecordPictureActivity.class);
        getActivity().startActivity(intent2);
      } else {
        FragmentActivity activity = getActivity();
        if (activity != null) {
          preferenceUtil.setHasManualPhoto(false);
          ((F3MainActivity) activity).checkPermissionAndTakePicture(false);
        }
      }
      if (FindCarStateManager.getInstance().getChargerState() == ChargerState.IN_CAR) {
        Tracker.sendEvent("CarFinder","CarFinder_Driving_Take Photo");
      }
    }

  }

  private void startMapActivity() {
    Intent intent3 = new Intent(getActivity(), MapRecordLocationActivity.class);
    startActivity(intent3);

  }

  /**
   * Acts only on a real change, so repeated reports of the same state do not split the duration
   * timing. sendDuration must run before currentChargerState is overwritten so the elapsed time
   * goes to the state being left.
   */
  @Override
  public void onChargerStateChange(int state) {
    if (chargerState != state) {
      sendDuration();
      currentChargerState = state;
      chargerState = state;
      normalFindView.setState(chargerState);
      // The scanning overlay is shown only in PARKING_RECORD_LOCATING and hidden for every other
      // state.
      scanningViewContainer.setVisibility(chargerState == ChargerState.PARKING_RECORD_LOCATING ?
          View.VISIBLE : View.GONE);
      if (chargerState == ChargerState.PARKING_RECORD_LOCATING) {
        startScanning();
      }
    }
  }

  /**
   * Cancels any animation still on the scanning view so that each entry into the locating state
   * restarts the rotation from the start. The interpolator returns its input unchanged, so the
   * rotation runs at constant speed.
   */
  private void startScanning() {
    Animation nowAnimation = scanningView.getAnimation();
    if (nowAnimation != null) {
      nowAnimation.cancel();
    }
    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fc_locate_rotate);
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

  @Override
  public void onInCarLastTimeChange(String time) {

  }

  @Override
  public void onLeftTimeChange(String time) {

  }

  @Override
  public void onDistanceChange(int distance, float acc) {
    normalFindView.setCurrentDistance(distance, acc);
  }

  @Override
  public void onPhotoExistChange() {
    normalFindView.changePhotoExist();

  }

  /**
   * Removes the map fragment only when it is attached; commitAllowingStateLoss lets the removal go
   * through even after the activity has saved its state, but the removal is then not kept in that
   * saved state.
   */
  private void hideMapFragment() {
    LogUtil.i("hideMapFragment:" + (findcarMapFragment == null) + ":isadd");

    if (findcarMapFragment != null) {
      if (!findcarMapFragment.isAdded()) {
        LogUtil.i("no add");

      } else {


        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
            .beginTransaction();
        fragmentTransaction.remove(findcarMapFragment);
        fragmentTransaction.commitAllowingStateLoss();
      }

    }
  }

  /**
   * Reuses the existing map fragment instance and adds it only when it is not yet added, so
   * repeated calls never attach it twice.
   */
  private void showMapFragment() {
    if (findcarMapFragment == null) {
      findcarMapFragment = new FindCarMapFragment();

    }
    if (!findcarMapFragment.isAdded()) {
      FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
          .beginTransaction();
      fragmentTransaction.add(R.id.map_container, findcarMapFragment);
      fragmentTransaction.commitAllowingStateLoss();
    }


  }


  /**
   * Stops the presenter, removes the map fragment and stops the find view, then nulls the static
   * fields so they no longer refer to this destroyed view hierarchy.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (mPresenter != null) {
      mPresenter.onDestroy();
    }
    hideMapFragment();
    if (normalFindView != null) {
      normalFindView.onStop();
    }
    finCarMapContainer = null;
    normalFindView = null;
  }

}
