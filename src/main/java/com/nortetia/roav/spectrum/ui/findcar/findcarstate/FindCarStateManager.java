/*
 * Tracks whether the car is charging, locating or parked, and broadcasts a numeric state as a
 * ChargerStateChangeVo on EventBus. The charging flag and location setting pick the state when
 * charging changes. A main-thread timer then gives the not-charging "locating" state a fixed
 * window before it is recomputed. A recorded park position ends that window early. One shared
 * instance holds the state and registers for its own events when it is built, so calls after
 * clear() stop updating it.
 */
package com.nortetia.roav.spectrum.ui.findcar.findcarstate;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.qc.app.common.event.AppLogs;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.location.output.LocationUtils;
import com.zenvaria.app.roav.fmplayer_f3.manager.ChargeStateManager;
import com.nortetia.roav.spectrum.ui.findcar.F3ChargeStateManager;
import com.nortetia.roav.spectrum.ui.findcar.FindCarConfigManager;
import com.nortetia.roav.spectrum.ui.findcar.model.ChargerStateChangeVo;
import com.nortetia.roav.spectrum.ui.findcar.model.ChargingStateChangeVo;
import com.nortetia.roav.spectrum.ui.findcar.model.ParkLatLngChangeVo;
import com.nortetia.roav.utils.storage.SPHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindCarStateManager {
    private static final String TAG =  FindCarStateManager.class.getSimpleName();
    private LatLng parkedLatLang;

    /**
     * Holder idiom: the JVM creates the single instance the first time getInstance touches this
     * class.
     */
    private static class InnerClass{
        static FindCarStateManager instance = new FindCarStateManager();
    }

    /**
     * Field initializers, including the charging flag, run before this body, so the first state
     * computed here already reflects current charging. Registration comes last so no event arrives
     * before the handler exists.
     */
    FindCarStateManager(){
        AppLogs.d(TAG," FindCarStateManager ---- "+isCharging);
        parkedLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
        handler = new Handler(Looper.getMainLooper());
        chargerState = getNewChargerState();
        EventBus.getDefault().register(this);
    }

    public static FindCarStateManager getInstance() {
        return InnerClass.instance;
    }
    private Handler handler;
    private boolean isLocating = false;
    /**
     * Seeded from the charge manager at construction; afterwards it changes only through charging
     * events or setCharging.
     */
    private boolean isCharging = getChargerStateManager().isCharging();
    /**
     * Fires when the locating window expires: it clears the flag first, because
     * refreshChargerState does nothing while locating, then recomputes to 4 if a park position is
     * saved or 2 if not.
     */
    Runnable refreshDelayRunnable = new Runnable() {
        @Override
        public void run() {
            isLocating = false;
            refreshChargerState();
        }
    };
    /**
     * Observed values: 1 while charging, 2 when not charging and not locating without a park
     * position, 3 while locating, 4 once a park position is saved.
     */
    int chargerState;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargingStateChange(ChargingStateChangeVo chargingVo) {
        boolean current = chargingVo.isCharging();
        AppLogs.d( TAG,"onChargingStateChange current:"
                + current + "last:"
                + isCharging + " --- "+ (current== isCharging));
        // Repeated events with the same flag are dropped, so a duplicate never restarts the timer.
        if (current== isCharging){
            return;
        }
        isCharging = current;
        // Any earlier locating timer is cancelled so it cannot overwrite the state chosen below.
        handler.removeCallbacks(refreshDelayRunnable);
        if (isCharging) {
            // charging
            isLocating = false;
            chargerState = 1;
        }else {
            // With location turned off there is nothing to wait for, so it goes straight to state
            // 2.
            if (!LocationUtils.isLocalLocationEnable(ContextUtils.getInstance().getContext())) {
                isLocating = false;
                chargerState = 2;
            }else {
                isLocating = true;
                chargerState = 3;
                // delay to parked
                int delayMS = SPHelper.get(ContextUtils.getInstance().getContext(), "f4-app").getInt(FindCarStateManager.FIELD_SP_LOCATING_TIME, 15*1000);
                handler.postDelayed(refreshDelayRunnable, delayMS);
            }
        }
        // Posted on every real flip of the charging flag, even if the new state equals the
        // previous one.
        onChargerStateChange();
    }

    public void refreshChargerState(){
        AppLogs.d( TAG,"refreshChargerState :isLocating "+ (isLocating));
        // While locating, state 3 is held until the timer or a park position ends the wait.
        if (isLocating) return;
        int newChargerState = getNewChargerState();
        AppLogs.d( TAG," refreshChargerState --- "+newChargerState +" --- "+chargerState);
        // Unlike a charging change, a refresh posts only when the state value actually differs.
        if (newChargerState != chargerState) {
            chargerState = newChargerState;
            onChargerStateChange();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParkLangLngRecord(ParkLatLngChangeVo parkLatLngVo){
        AppLogs.d( TAG,"onParkLangLngRecord"+ parkLatLngVo.getParkLatLng());
        // A null position only refreshes the state; a real one ends the wait early and cancels
        // the timer.
        if (parkLatLngVo.getParkLatLng() != null){
            isLocating = false;
            handler.removeCallbacks(refreshDelayRunnable);
            refreshChargerState();
        } else {
            refreshChargerState();
        }
    }

    private int getNewChargerState() {
        if (isCharging){
            return 1;
        }
        return getNoChargeState();
    }
    private void onChargerStateChange() {
        AppLogs.d( TAG,"onChargerStateChange"+ chargerState);
        EventBus.getDefault().post(new ChargerStateChangeVo(chargerState));
    }
    /**
     * Rereads the saved park position each time, so a position stored elsewhere is picked up here;
     * a saved position wins over the locating flag.
     */
    private int getNoChargeState(){
        int tempState ;
        parkedLatLang = FindCarConfigManager.getInstance().getParkedLatLang();
        if (parkedLatLang != null) {
             tempState = 4;
        } else {
            if(isLocating){
                tempState = 3;
            }else {
                tempState = 2;
            }
        }
        return tempState;
    }

    private ChargeStateManager getChargerStateManager(){
       return F3ChargeStateManager.getInstance();
    }

    /**
     * Stops event delivery, but the shared instance and any pending timer remain.
     */
    public void clear(){
        EventBus.getDefault().unregister(this);
    }

    public int getChargerState() {
        return chargerState;
    }

    /**
     * Neither setter posts an event or touches the timer; listeners learn of the change only on a
     * later refresh.
     */
    public void setChargerState(int chargerState) {
        this.chargerState = chargerState;
    }

    public void setCharging(boolean charging) {
        isCharging = charging;
    }

    static final String FIELD_SP_LOCATING_TIME = "LOCATING_TIME";
}
