/*
 * Works out a single find-car state from the charging flag, whether a location fix is in progress
 * and the parked position held by FindCarConfigManager, and posts each change as
 * ChargerStateChangeVo on the EventBus. Charging changes arrive through onChargingStateChange;
 * stopping charging with location enabled starts a locating window that a main-looper Handler ends
 * after the stored locating time. Saved or deleted positions arrive through onParkLangLngRecord,
 * which re-derives the state.
 */
package com.zenvaria.app.roav.fmplayer_f3.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvaria.app.roav.fmplayer_f3.bean.ChargerStateChangeVo;
import com.google.android.gms.maps.model.LatLng;
import com.qc.app.bt.bean.ChargingStateChangeVo;
import com.qc.app.bt.bean.ParkLatLngChangeVo;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.nortetia.roav.location.output.LocationUtils;

import org.greenrobot.eventbus.EventBus;

public class FindCarStateManager {

  private static final String TAG = FindCarStateManager.class.getSimpleName();

  private boolean isCharging;
  private LatLng parkedLatLang;
  private boolean isLocating = false;
  private Handler handler;
  private Context context;
  private PreferenceUtil preferenceUtil;
  // 1 = charging, 2 = not charging and no location, 3 = not charging but locating, 4 = not charging with parked location
  private int chargerState;
  /**
   * Ends the locating window when the timer fires, so the state drops from 3 to 4 if a parked
   * position is stored, or to 2 if not.
   */
  private Runnable refreshDelayRunnable = new Runnable() {
    @Override
    public void run() {
      isLocating = false;
      refreshChargerState();
    }
  };

  FindCarStateManager() {
    context = ContextUtils.getInstance().getContext();
    preferenceUtil = PreferenceUtil.getIntance();
    BluetoothTransferUtils bluetoothTransferUtils = BluetoothTransferUtils
        .getInstance(context);
    // The charging flag starts from whether the Bluetooth link is connected.
    isCharging = bluetoothTransferUtils.isConnected();
    parkedLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
    handler = new Handler(Looper.getMainLooper());
    chargerState = getNewChargerState();
  }

  public static FindCarStateManager getInstance() {
    return FindCarStateManager.InnerClass.instance;
  }


  public void onChargingStateChange(ChargingStateChangeVo latLngStatusVo) {
    boolean isCharging = latLngStatusVo.isCharging();
    // 如果状态无变化，则不做处理
    if (!(this.isCharging ^ isCharging)) {
      return;
    }
    this.isCharging = isCharging;
    // Any pending timer is cancelled first so a reconnect during locating cannot later rewrite the
    // state.
    handler.removeCallbacks(refreshDelayRunnable);
    if (this.isCharging) {
      isLocating = false;
      chargerState = 1;
    } else {
      if (!LocationUtils.isLocalLocationEnable(context)) {
        isLocating = false;
        chargerState = 2;
      } else {
        // State 3 is set here even when a parked position is already stored; it resolves to 4 or 2
        // only once locating ends.
        isLocating = true;
        chargerState = 3;
        int locatingTime = preferenceUtil.getLocatingTime();
        handler.postDelayed(refreshDelayRunnable, locatingTime);
      }
    }
    onChargerStateChange();
  }

  private void refreshChargerState() {
    LogUtil.d("refreshChargerState :isLocating " + isLocating);
    // While locating, the recompute is skipped, so deleting the position during the window keeps
    // state 3 until the timer runs. A post happens only when the value differs, for example 3
    // becomes 4 when a fix is saved.
    if (!isLocating) {
      int newChargerState = getNewChargerState();
      if (newChargerState != chargerState) {
        Log.d("MISS", " refreshChargerState ------ " + (newChargerState != chargerState));
        chargerState = newChargerState;
        onChargerStateChange();
      }
    }

  }


  /**
   * A non-null position ends locating early. A null (deleted) position only refreshes the state.
   */
  public void onParkLangLngRecord(ParkLatLngChangeVo value) {

    Log.d("MISS", "onParkLangLngRecord");
    if (value.getParkLatLng() != null) {
      isLocating = false;
      handler.removeCallbacks(refreshDelayRunnable);
      refreshChargerState();
    } else {
      refreshChargerState();
    }

  }

  /**
   * 返回最新的状态，如果是充电或有坐标，那么就是在充电/查找车中。
   */
  private int getNewChargerState() {
    if (isCharging) {
      return 1;
    } else {
      return getNoChargeState();
    }
  }


  private void onChargerStateChange() {
    EventBus.getDefault()
        .post(new ChargerStateChangeVo(chargerState));
  }


  private int getNoChargeState() {
    // Re-reads the position from FindCarConfigManager on each call, so the result follows the
    // latest save or delete.
    parkedLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
    if (parkedLatLang != null) {
      return 4;
    } else if (isLocating) {
      return 3;
    } else {
      return 2;
    }
  }

  public int getChargerState() {
    return chargerState;
  }

  private static class InnerClass {
    static FindCarStateManager instance = new FindCarStateManager();
  }

}
