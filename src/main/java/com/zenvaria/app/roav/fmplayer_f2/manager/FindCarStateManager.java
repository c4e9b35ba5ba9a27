/*
 * Tracks a state code and posts ChargerStateChangeVo when it changes. The code is 1 while
 * charging. When not charging it is 4 if a parked location is saved, 3 while locating and 2
 * otherwise. When charging stops with GPS on, locating starts and lasts for the stored locating
 * time. A main-thread timeout or a recorded location then ends locating and recomputes the code.
 */
package com.zenvaria.app.roav.fmplayer_f2.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvaria.app.roav.fmplayer_f2.bean.ChargerStateChangeVo;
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
    private boolean isLocating = false;
    private int chargerState;
    private LatLng parkedLatLang;
    private Context context;
    private Handler handler;
    private PreferenceUtil preferenceUtil;

    FindCarStateManager() {
        context = ContextUtils.getInstance().getContext();
        preferenceUtil = PreferenceUtil.getIntance();
        BluetoothTransferUtils bluetoothTransferUtils = BluetoothTransferUtils.getInstance(context);
        // The starting charging state is taken from the Bluetooth connection status.
        isCharging = bluetoothTransferUtils.isConnected();
        parkedLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
        // The handler is bound to the main looper, so the timeout runnable always runs on the main
        // thread.
        handler = new Handler(Looper.getMainLooper());
        chargerState = getNewChargerState();
    }

    private static class InnerClass {
        static FindCarStateManager instance = new FindCarStateManager();
    }

    public static FindCarStateManager getInstance() {
        return InnerClass.instance;
    }

    public void onChargingStateChange(ChargingStateChangeVo chargingStateChangeVo) {
        boolean isNewCharging = chargingStateChangeVo.isCharging();
        // XOR makes a repeated value a no-op; only a real change of charging status is handled.
        if (isCharging ^ isNewCharging) {
            isCharging = isNewCharging;
            // Any timeout left from an earlier disconnect is cancelled before a new state is
            // chosen.
            handler.removeCallbacks(refreshDelayRunnable);
            if (isCharging) {
                isLocating = false;
                chargerState = 1;
            } else if (!LocationUtils.isLocalLocationEnable(context)) {//判断GPS是否打开
                isLocating = false;
                chargerState = 2;
            } else {
                isLocating = true;
                chargerState = 3;
                int locatingTime = preferenceUtil.getLocatingTime();
                // The delay is in milliseconds. For example, a stored 30000 keeps state 3 for 30 s
                // unless a location is recorded first.
                handler.postDelayed(refreshDelayRunnable, locatingTime);
            }
            // The state is posted here without comparing it with the old one.
            onChargerStateChange();
        }


    }

    private void refreshChargerState() {
        LogUtil.d("refreshChargerState :isLocating " + isLocating);
        // While locating, refreshes do nothing, so state 3 holds until the timeout or a recorded
        // location clears isLocating.
        if (!isLocating) {
            int newChargerState = getNewChargerState();
            boolean state = newChargerState != chargerState;
            if (newChargerState != chargerState) {
                Log.d("MISS", " refreshChargerState ------ " + state);
                chargerState = newChargerState;
                onChargerStateChange();
            }
        }
    }

    public void onParkLangLngRecord(ParkLatLngChangeVo parkLatLngChangeVo) {
        Log.d("MISS", "onParkLangLngRecord");
        // A null location, as sent by deleteLocation, does not end locating; it only refreshes the
        // state.
        if (parkLatLngChangeVo.getParkLatLng() != null) {
            // A real location ends locating and cancels the pending timeout before the state is
            // recomputed.
            isLocating = false;
            handler.removeCallbacks(refreshDelayRunnable);
            refreshChargerState();
        } else {
            refreshChargerState();
        }

    }

    private int getNewChargerState() {
        return isCharging ? 1 : getNoChargeState();
    }

    private void onChargerStateChange() {
        EventBus.getDefault().post(new ChargerStateChangeVo(chargerState));
    }

    /**
     * The timeout ends locating and then recomputes the state, which becomes 4 if a location was
     * saved meanwhile and 2 otherwise.
     */
    private Runnable refreshDelayRunnable = new Runnable() {
        @Override
        public void run() {
            isLocating = false;
            refreshChargerState();
        }
    };

    private int getNoChargeState() {
        // The location is re-read from FindCarConfigManager on each call. A saved location gives 4
        // even while locating; without one, locating gives 3 and otherwise 2.
        parkedLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
        return parkedLatLang != null ? 4 : (isLocating ? 3 : 2);
    }

    public int getChargerState() {
        return chargerState;
    }
}
