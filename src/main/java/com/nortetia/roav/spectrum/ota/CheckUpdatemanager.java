/*
 * Asks the server whether newer device firmware exists and records the outcome in the device
 * preferences. A single shared instance reads the stored firmware version and hardware type and
 * posts a JSON request through NetworkCenter. The response interceptor caches the response, stores
 * whether a full package is offered, and posts NeedUpdateEvent. checkUpdateNagetive wraps this for
 * background checks and forwards the response as CheckUpdateResponseEvent, while setInOTA lets a
 * running update suppress those checks and their results.
 */
package com.nortetia.roav.spectrum.ota;

import android.util.Log;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.common.utils.HttpUrls;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.base.netnew.IResponseInterceptor;
import com.nortetia.roav.base.netnew.NetworkCenter;
import com.nortetia.roav.base.netnew.NetworkTask;
import com.nortetia.roav.spectrum.util.ObjectStorageUtil;
import com.nortetia.roav.spectrum.util.VersionUtils;
import com.nortetia.roav.utils.storage.SPHelper;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class CheckUpdatemanager {

    private static final String CHECK_PASSIVE_TRANSATION = "check_passive_transation";

    private static CheckUpdatemanager mInstance;
    private static final String TAG = "CheckUpdatemanager";
    /**
     * Set through setInOTA; while true, passive checks neither start nor post their results.
     */
    private boolean isInOTA;
    private CommonPreferenceUtil preferenceUtil;

    public static int isTest = 0;

    private CheckUpdatemanager() {
        preferenceUtil = CommonPreferenceUtil.getIntance(ContextUtils.getInstance().getContext());
    }



    public String getCurrentFirmVersion() {
        return getSPHelper().getString("firmware_version");
    }

    /**
     * Any exception while translating the stored string is printed and the method returns 0.
     */
    public int getCurrentVersion() {
        String ver = getSPHelper().getString("firmware_version");
        int version = 0;
        try {
            version = VersionUtils.translateFirmwareVersion(ver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public String getCurrentVersionInString() {
        return getSPHelper().getString("firmware_version");
    }

    /**
     * Falls back to "P1" when deviceHardWare is missing or empty.
     */
    public String getDeviceType(){
        // The "" default and the equality test together treat an absent key and a stored empty
        // string the same way.
        String modelStr = getSPHelper().getString("deviceHardWare","");
        if("".equals(modelStr)){
            modelStr = "P1";
        }
        return modelStr;
    }

    private SPHelper getSPHelper() {
        return DeviceSpUtil.getDeviceHelper(ContextUtils.getInstance().getContext());
    }

    /**
     * Lazy singleton; the second null check inside the lock keeps two threads that both saw null
     * from creating two instances.
     */
    public static CheckUpdatemanager getInstance() {
        if (null == mInstance) {
            synchronized (CheckUpdatemanager.class) {
                if (null == mInstance) {
                    mInstance = new CheckUpdatemanager();
                }
            }
        }
        return mInstance;
    }

    public void setInOTA(boolean inota) {
        isInOTA = inota;
    }


    /**
     * Uses the stored firmware version, which becomes 0 when it cannot be translated.
     */
    public void checkUpdateNagetive() {
        checkUpdateNagetive(getCurrentVersion());
    }

    public void checkUpdateNagetive(int currentVersion) {

        // Checked before the request and again in onNext, since an OTA may start while the request
        // is in flight.
        if (isInOTA) {
            AppLogs.i(TAG, "isInOTA");
            return;
        }
        AppLogs.i(TAG, "checkUpdateNagetive: " +currentVersion);
        checkUpdatePositive(currentVersion, CHECK_PASSIVE_TRANSATION, new Subscriber<UpdateDataResponse>() {
            @Override
            public void onSubscribe(Subscription s) {

            }

            @Override
            public void onNext(UpdateDataResponse updateDataResponse) {
                AppLogs.i(TAG, "onNext");
                if (isInOTA) {
                    AppLogs.i(TAG, "isInOTA");
                    return;
                }
                EventBus.getDefault().post(new CheckUpdateResponseEvent(updateDataResponse));

            }

            @Override
            public void onError(Throwable t) {
                // Failures are only logged here; checkUpdatePositive's onFail has already cleared
                // the need-update flag, because this subscriber is not null.
                AppLogs.i(TAG, "onError");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Results reach the subscriber from the interceptor callbacks; this method never calls
     * onSubscribe.
     */
    public void checkUpdatePositive(int currentVersion, final String transation, final Subscriber<UpdateDataResponse> subscriber) {

        SPHelper spHelper = DeviceSpUtil.getDeviceHelper(ContextUtils.getInstance().getContext());
        // app_name and current_version_name are sent empty; the device is identified by hardware
        // type, serial number and numeric version.
        String app_name = "";
        String current_version_name = "";
        String deviceSN = VersionUtils.getValidSN();
        String device_type = spHelper.getString("deviceHardWare");

        Log.d("MISS", " device_type--- " + device_type + " --- " + deviceSN + " --- " + currentVersion);

        final long startTime = System.currentTimeMillis();
        // transation goes to BaseRequest, and currentVersion becomes app_version in the body.
        JsonDataRequest request = new JsonDataRequest(transation, device_type, app_name, current_version_name, deviceSN, currentVersion);
        NetworkTask task = new TokenNetworkTaskBuild()
                .url(HttpUrls.UPGRADE_URL)
                .timeOut(5)
                .type(NetworkTask.NetType.Rest)
                .method(NetworkTask.Method.Post)
                .addCommonHeader()
                .request(request)
                .respType(NetworkTask.RespType.Json)
                .respClass(UpdateDataResponse.class)
                .voClass(JsonDataVo.class)
                .interceptor(new IResponseInterceptor<JsonDataVo, UpdateDataResponse>() {
                    @Override
                    public boolean onResponse(JsonDataVo request, UpdateDataResponse response) {
                        // Caches the whole response per remote device, which is why
                        // UpdateDataResponse and its package type are Serializable.
                        ObjectStorageUtil.writeObject("checkUpdateKey"
                                + DeviceSpUtil.getRemoteDevice(ContextUtils.getInstance().getContext()), response);
                        // The last argument is the round-trip time in milliseconds, measured from
                        // startTime.
                        Tracker.sendNetEvent("Roav", "check-version", String.valueOf(response.res_code), null, String.valueOf(System.currentTimeMillis() - startTime));
                        AppLogs.d(TAG, "check update " + response);
                        // A non-null full_package is the only signal of an available update. The
                        // flag and the event are set before the subscriber hears of the response.
                        if (response.full_package != null) {
                            saveNeedUpdate(true);
                            EventBus.getDefault().post(new NeedUpdateEvent(true));
                        } else {
                            saveNeedUpdate(false);
                            EventBus.getDefault().post(new NeedUpdateEvent(false));
                        }
                        if (subscriber != null) {
                            subscriber.onNext(response);
                            subscriber.onComplete();
                        }
                        return false;
                    }

                    @Override
                    public boolean onFail(int resCode, String message) {
                        Tracker.sendNetEvent("Roav", "check-version", String.valueOf(resCode), message, String.valueOf(System.currentTimeMillis() - startTime));
                        // Unlike the success path, the need-update flag is cleared and the event
                        // posted only when a subscriber was given.
                        if (subscriber != null) {
                            AppLogs.d(TAG, "onFail: " + message);
                            saveNeedUpdate(false);
                            EventBus.getDefault().post(new NeedUpdateEvent(false));
                            subscriber.onError(new Exception(message));
                        }
                        return false;
                    }
                }).build();
        NetworkCenter.startTask(task);
    }

    public void saveNeedUpdate(boolean needupdate) {
        SPHelper spHelper = DeviceSpUtil.getDeviceHelper(ContextUtils.getInstance().getContext());
        spHelper.putBoolean("need_update_firmware", needupdate);
        spHelper.commit();
    }

    public boolean getNeedUpdate() {
        SPHelper spHelper = DeviceSpUtil.getDeviceHelper(ContextUtils.getInstance().getContext());
        return spHelper.getBoolean("need_update_firmware", false);
    }


    /**
     * Stores the version as the string VersionUtils builds from the int, under the same key
     * getCurrentVersion reads, and saves both values in one commit.
     */
    public void saveNeedUpdate(int ver, boolean needupdate) {
        SPHelper spHelper = DeviceSpUtil.getDeviceHelper(ContextUtils.getInstance().getContext());
        spHelper.putBoolean("need_update_firmware", needupdate);
        spHelper.putString("firmware_version", VersionUtils.translateFirmwareVersion(ver));
        spHelper.commit();
    }
}
