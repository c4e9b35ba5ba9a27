/*
 * Reads a connected charger's configuration over BLE once per connection and passes the results to
 * device preferences, the voltage store and EventBus. After install, each connect event subscribes
 * a ChargerConfigReceiver on a receiving communicator and then writes request packets through a
 * sending communicator. The receiver routes each reply by its first byte to a process method.
 * Those methods fill shared fields and set bits in processIndex, and checkUpdate announces
 * AllChargerConfigRead once SN, firmware and hardware are known. Events and the receiver's removal
 * run through a main-looper Handler, mostly after 800 ms, and disconnect or uninstall drop the
 * receiver.
 */
package com.nortetia.roav.spectrum.f3interaction;

import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.common.utils.Foreground;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.bluetooth.BLECommunicator;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ble.BLEStateListener;
import com.nortetia.roav.bluetooth.util.BytesReceiver;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.f3component.InteractionInstaller;
import com.nortetia.roav.spectrum.f3ui.setting.FrameVersionChangeVo;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.GraphUtils;
import com.nortetia.roav.spectrum.f3ui.voltage.VoltageUtil;
import com.nortetia.roav.spectrum.f3ui.voltage.model.VoltageChangeVo;
import com.nortetia.roav.spectrum.f3ui.voltage.model.VoltageListChangeVo;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.model.VoltageEntity;
import com.nortetia.roav.spectrum.ui.findcar.FindCarUtils;
import com.nortetia.roav.spectrum.ui.findcar.model.ChargingStateChangeVo;
import com.nortetia.roav.utils.storage.SPHelper;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * install and uninstall bracket the period in which connection events trigger config reads;
 * nothing is read before install registers the listener.
 */
public class F3AutoReadConfigInstaller implements InteractionInstaller {
    private static final String TAG = F3AutoReadConfigInstaller.class.getSimpleName();
    /**
     * Receiving side of the link, recreated on every connection and kept so disconnect, uninstall
     * and the all-bits check can drop chargerConfigReceiver from it.
     */
    private BLECommunicator mBLEReceiverCommunicator;

    /**
     * phoneTypeRequestBytes : 00 00 01 00
     * 0：phoneType
     */
    private byte[] phoneTypeRequestBytes = {0x00, 0x00, 0x01, 0x00};
    /**
     * batteryVoltageRequestBytes : 01 00 00 00
     * 1：batteryVoltage
     */
    private byte[] batteryVoltageRequestBytes = {0x01, 0x00, 0x00, 0x00};
    /**
     * engineVoltageRequestBytes : 02 00 00 00
     * 2：engineVoltage
     */
    private byte[] engineVoltageRequestBytes = {0x02, 0x00, 0x00, 0x00};
    /**
     * frameVersionRequestBytes : 08 00 00 00
     * 8：FrameVersion
     */
    private byte[] frameVersionRequestBytes = {0x08, 0x00, 0x00, 0x00};
    /**
     * snRequestBytes : 04 00 00 00
     * 4：SN
     */
    private byte[] snRequestBytes = {0x04, 0x00, 0x00, 0x00};
    /**
     * hardwareVersion ：20 00 00 00
     * 32: hardware version
     */
    private byte[] hardwareVersion = {0x20, 0x00, 0x00, 0x00};
    /**
     * appDeviceType ：00 00 00 00
     */
    private byte[] appDeviceType = {0x00, 0x00, 0x00, 0x00};
    /**
     * Null until install runs, which is what the null check in uninstall relies on; the other
     * methods use it unchecked because they only run from the registered listener.
     */
    private BLEConnManager bleConnManager;

    private ChargerConfigReceiver chargerConfigReceiver;
    /**
     * Becomes true after the first voltage that differs from VoltageEntity.VALID_VOLTAGE is
     * stored, so later voltage replies in the same connection are ignored; reset in
     * buildReceiveCommunication.
     */
    private boolean hasProcessVoltageData;
    /**
     * Guards the hardware branch (reply code 32) so only the first hardware reply of a connection
     * is processed; reset in buildReceiveCommunication.
     */
    private boolean hasProcessFrameVersion = false;
    /**
     * These three fields are the readiness test of checkUpdate; null means the value has not
     * arrived in the current connection.
     */
    private String newDeviceSN;
    private String firmVersionStr;
    private String hardWare;
    // -----
    // bit flags of the processed config items; 31 when all of them were received
    int processIndex = 0;
    // -----

    public F3AutoReadConfigInstaller(Context context) {
    }

    /**
     * Without this call the listener is never registered, so connections trigger no reads.
     */
    public void install() {
        bleConnManager = BLEConnManager.getInstance();
        if (bleConnManager != null) {
            bleConnManager.registerBLEStateListener(listener);
        }

    }

    /**
     * Drops the receiver as well as the listener, so a reply arriving after uninstall is not
     * processed.
     */
    public void uninstall() {
        if (bleConnManager != null) {
            bleConnManager.unRegisterBLEStateListener(listener);
            if( mBLEReceiverCommunicator != null){
                mBLEReceiverCommunicator.drop(chargerConfigReceiver);
            }
        }
    }

    private BLEStateListener listener = new BLEStateListener() {
        @Override
        public void onServiceConnected() {
        }

        @Override
        public void onConnected(BluetoothDevice device) {
            EventBus.getDefault().post(new ChargingStateChangeVo(true));
            // The receiver is subscribed before sendConfigRequest writes anything, so replies that
            // come back at once already have a handler.
            buildReceiveCommunication();
            sendConfigRequest();
        }


        @Override
        public void onDisconnected(BluetoothDevice device) {
            // The next onConnected builds a fresh receiver, so dropping the old one here keeps
            // only one receiver subscribed per connection.
            if(mBLEReceiverCommunicator != null){
                mBLEReceiverCommunicator.drop(chargerConfigReceiver);
            }
        }

        @Override
        public void onConnecting(BluetoothDevice device) {
        }

        @Override
        public void onDisconnecting(BluetoothDevice device) {

        }
    };

    private void sendConfigRequest() {

        // -----
        // STEP: reset the following data
        firmVersionStr = null;
        newDeviceSN = null;
        hardWare = null;
        // Clearing fields and bits here means both checkUpdate and the drop at 31 count only
        // replies from this connection, not values left from an earlier one.
        processIndex = 0;
        // -----

        BLECommunicator commMain = bleConnManager
                .getCommunicator("2c7e8251-2877-41c3-b46e-cf057c562023",
                        "5e9bf2a8-f93f-4481-a67e-3b2f4a07891a");

        // Each request's first byte is one of the codes the receiver dispatches on (0, 1, 8, 4,
        // 32); engine voltage (2) is not asked for here, only after an unusable battery reading.
        commMain.sendBytes(phoneTypeRequestBytes);
        commMain.sendBytes(batteryVoltageRequestBytes);
        commMain.sendBytes(frameVersionRequestBytes);
        // The SN request goes through sendString with a String built from the bytes, unlike the
        // raw-byte requests above.
        commMain.sendString(new String(snRequestBytes));

        // --- send the default value ---
        commMain.sendBytes(appDeviceType);
        // -----
        // send request 32 hardware
        // if already read, not read again
        String hasReadHardware = getDeviceHelper().getString("deviceHardWare");

        // A null lookup means no hardware value was ever stored, so the request is sent; otherwise
        // the cached value and bit 3 make a reply unnecessary.
        if (hasReadHardware == null) {
            commMain.sendString(new String(hardwareVersion));
        } else {
            AppLogs.d(TAG, "hasReadHardware:" + hasReadHardware);
            // The cached value stands in for this connection's hardware reply (bit 3).
            hardWare = hasReadHardware;
            processIndex = processIndex | (1 << 3);
        }


        AppLogs.d("MISS", "sendConfigRequest");

    }

    /**
     * Resets both per-connection guards before subscribing, so a reconnect processes voltage and
     * hardware replies again.
     */
    public void buildReceiveCommunication() {
        hasProcessFrameVersion = false;
        hasProcessVoltageData = false;

        mBLEReceiverCommunicator = bleConnManager.getCommunicator("2c7e8251-2877-41c3-b46e-cf057c562023",
                "8ac32d3f-5cb9-4d44-bec2-ee689169f626");
        chargerConfigReceiver = new ChargerConfigReceiver();
        // A new receiver instance per connection, stored so the same instance can later be
        // dropped.
        mBLEReceiverCommunicator.receiveBytes(chargerConfigReceiver);
    }

    /**
     * Called after firmware, SN and hardware replies; with hardware taken from the cache, the
     * firmware or SN reply that completes the set triggers the event. The post runs 800 ms later
     * on the main thread.
     */
    private void checkUpdate(){

        // check all read
        if ((newDeviceSN != null) && (firmVersionStr != null)
                && (hardWare != null)
                ) {
            AppLogs.d(TAG, "all AllChargerConfigRead ");
               handler.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       EventBus.getDefault().post(new AllChargerConfigRead());
                   }

               },800);

        }
        // ---
    }

    /**
     * Needs bytes 1 and 2, hence the length check; sets bit 4 only after a successful parse.
     */
    private void processPhoneType(byte[] bytes){
        if (bytes.length < 3) {
            AppLogs.d(TAG, "processPhoneType: packet too short");
            return;
        }
        // Big-endian unsigned 16-bit value: bytes 0x01 and 0x2C give 0x0100 | 0x2C = 300; the
        // masks stop sign extension of negative bytes.
        int major = bytes[1] << 8 & 65280 | bytes[2] & 255;
        DeviceSpUtil.getDeviceHelper(mContext).putInt("IbeaconMajor", major).commit();
        AppLogs.d(TAG, "processPhoneType:" + major);
        int index = 1;
        index = index << 4;
        processIndex =processIndex|index;
    }

    /**
     * The caller's length check guarantees data[1] and data[2]; each byte is cast straight to a
     * char to form a two-character string.
     */
    private void processHardwareData(byte[] data){
        hardWare = "" + ((char) data[1]) + ((char) data[2]);
        AppLogs.d(TAG, "processHardwareData hardWare:" + hardWare);
        // Persisted under the key sendConfigRequest checks, so later connections skip the hardware
        // request.
        getDeviceHelper().putString(
                "deviceHardWare",
                hardWare).commit();
        int index = 1;
        index = index << 3;
        // Bit 3 of processIndex.
        processIndex = processIndex |index;
    }

    private void processFrameVersionData(byte[] data){
        if (data.length < 6) {
            AppLogs.d(TAG, "processFrameVersionData: packet too short");
            return;
        }
        // Five bytes starting at index 1, decoded with the platform default charset; that needs at
        // least six bytes, hence the check above.
        firmVersionStr = new String(data, 1, 5);
        AppLogs.d("MISS", "firmVersionStr:" +  firmVersionStr);
        getDeviceHelper().putString(
                "firmware_version",
                firmVersionStr).commit();
        // -----
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new FrameVersionChangeVo(firmVersionStr));
            }
        }, 800);
        // -----
        int index = 1;
        index = index << 1;
        // Bit 1 of processIndex; it is set even though the FrameVersionChangeVo post above runs
        // 800 ms later.
        processIndex = processIndex | index;
    }

    private void processSNData(byte[] data){
        // The SN takes bytes 1 to 16, so 17 bytes are the minimum.
        if (data.length < 17) {
            AppLogs.d(TAG, "processSNData: packet too short");
            return;
        }
        newDeviceSN = getDeviceSNFromArray(data);
        AppLogs.d(TAG, "newDeviceSN=" + newDeviceSN);
        Log.d("MISS", " processSNData ------ "+ newDeviceSN );
        if (!newDeviceSN.isEmpty()) {
            getDeviceHelper().putString("f3_device_sn", newDeviceSN).commit();
        }
        // -----
        int index = 1;
        index = index << 2;
        // Bit 2 of processIndex.
        processIndex = processIndex | index;
    }


    /**
     * Casts each byte at indices 1 to 16 to a char, so the result is always 16 chars; the caller
     * must guarantee length >= 17.
     */
    private String getDeviceSNFromArray(byte[] snArray) {

        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < 17; i++) {
            char oneChar = (char) snArray[i];
            sb.append(oneChar);
        }
        return sb.toString();
    }
    /**
     * Per-device preference store used for every persisted config value.
     */
    private SPHelper getDeviceHelper() {
        return DeviceSpUtil.getDeviceHelper(mContext);
    }
    /**
     * vType is 0 for battery voltage (reply code 1) and 1 for engine voltage (reply code 2),
     * matching the receiver's calls.
     */
    private void processVoltageData(byte[] data,int vType){
        if (data.length < 3) {
            AppLogs.d(TAG, "processVoltageData: packet too short");
            return;
        }
        if (!hasProcessVoltageData) {
            // process the voltage data
            float voltage;
            // Unsigned whole and fractional parts joined as text: high 12 and low 63 give "12.63",
            // and rounding below gives 12.6.
            int high = data[1] & 0xFF;
            int low = data[2] & 0xFF;
            try {
                // --- new way to process float value
                String voltageStr = String.format(Locale.US, "%02d.%02d", high, low);
                voltage = Float.parseFloat(voltageStr);
                // ---
            } catch (Exception e) {
                voltage = 0f;
            }

            // round to one decimal place
            Float vF = Math.round(voltage * 10f) / 10f;
            // Float.equals needs a Float of the same value. A battery reading equal to
            // VALID_VOLTAGE asks for engine voltage instead and leaves bit 0 unset. An engine
            // reading equal to it is only logged.
            if (vF.equals(VoltageEntity.VALID_VOLTAGE)) {
                AppLogs.i(TAG, "no get battery voltage");
                //处理第二次电压采集
                if(vType == 0){
                    //请求发动机电压
                    requestEnergyVoltage();
                }
            } else {
                AppLogs.i(TAG, "voltage = " + voltage + "floatVoltage:" + vF);

                VoltageEntity voltageEntity = getVoltageEntity(vF,vType);
                updateVoltage(voltageEntity);
                // The last stored value and its type are kept so they can be read without the
                // voltage store.
                getDeviceHelper().putFloat("latestVoltage", vF).putInt("lastVoltageType", vType).commit();
                // The notification is decided on the rounded value and its type, after the reading
                // is already saved.
                if (VoltageUtil.isBadState(vF, vType)) {
                    showBadVoltageNotification(vF);
                }
                hasProcessVoltageData = true;
                // -----
                // increase the processIndex
                int  index = 1 << 0 ;
                // Bit 0 is set only here, so processIndex reaches 31 only after one usable
                // voltage.
                processIndex = processIndex | index ;
                // -----
            }

        }
    }
    /**
     * Sent at most once per unusable battery reading, on the same sending communicator as the
     * initial requests.
     */
    private void requestEnergyVoltage(){

        BLECommunicator commMain = bleConnManager
                .getCommunicator("2c7e8251-2877-41c3-b46e-cf057c562023",
                        "5e9bf2a8-f93f-4481-a67e-3b2f4a07891a");
        //0x02
        commMain.sendBytes(engineVoltageRequestBytes);
    }
    /**
     * Two events: VoltageChangeVo for the single reading right away (after 800 ms), and
     * VoltageListChangeVo only after the store emits its list.
     */
    private void updateVoltage(final VoltageEntity voltageEntity){
        // 发通知
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new VoltageChangeVo(voltageEntity));
            }

        }, 800);

        // No disposable is kept; the subscription ends on completion or error.
        VoltageUtil.saveOrUpdateVoltage(voltageEntity).subscribe(new Observer<List<VoltageEntity>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull final List<VoltageEntity> voltageEntities) {
                AppLogs.d(TAG, "updateVoltage");
                // 通知主界面更新
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new VoltageListChangeVo(voltageEntities));
                    }

                }, 800);

            }

            // A storage failure is only logged; the single-reading event has already been
            // scheduled and no list event follows.
            @Override
            public void onError(@NonNull Throwable e) {
                // 数据存储出错
                AppLogs.d(TAG, "failed to updateVoltage " + Log.getStackTraceString(e));
            }

            @Override
            public void onComplete() {

            }
        });
    }
    /**
     * 生成电压实体类
     *
     * @param changeVoltage
     * @param vType
     * @return
     */
    private VoltageEntity getVoltageEntity(Float changeVoltage,int vType) {
        // Needs a connected device, because its address is read here; the state comes from
        // VoltageUtil for the same voltage and type.
        return new VoltageEntity.Builder()
                .time(GraphUtils.getTimeInMill())
                .voltage(changeVoltage)
                .voltageType(vType)
                .adviceAddress(bleConnManager.getConnectedDevice().getAddress())
                .batteryState(VoltageUtil.getVoltageState(changeVoltage,vType)).build();
    }
    /**
     * @param voltage 电压
     * @desc 显示电压低的通知
     */
    private void showBadVoltageNotification(float voltage) {
        // 如果app在前台，不发送通知，没有连接F3也不发送通知
        if (!Foreground.get((Application) mContext).isForeground() && !CommonPreferenceUtil.getIntance(mContext).getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")) {
            // Reached only while the app is in the background and the saved device name,
            // upper-cased, does not start with "SPECTRUMLITE"; mContext must be an Application for
            // the Foreground cast.
            Intent intent = new Intent(mContext, HomeActivity.class);
            intent.putExtra("pageIndex", 2);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isFromBadVoltage", true);
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so the
            // notification always carries the current extras.
            PendingIntent pIntent = PendingIntent.getActivity(
                    mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            String hhmm = FindCarUtils.getHHMM(System.currentTimeMillis());
            // The voltage is followed by the localized warning with the current HH:MM filled in.
            String summary = String.valueOf(voltage) + " " + String.format(mContext.getString(R.string.voltage_too_low), hhmm);
            String title = mContext.getString(R.string.battery_low_warn);
            // Fixed id 3, so a newer low-voltage warning replaces the previous one.
            UiUtils.showNotification(3, "RoavAutoRecordVoltage", title, summary, pIntent, true);
        }
    }

    /**
     * Routes replies by their first byte. Unknown codes, repeated or short hardware replies, and
     * empty packets do nothing beyond the processIndex log.
     */
    class ChargerConfigReceiver extends BytesReceiver {
        private ChargerConfigReceiver() {
        }

        @Override
        public void onReceive(byte[] data) {
            // Guards data[0] below; null or empty packets are dropped before any logging.
            if (data == null || data.length == 0) {
                return;
            }
            if (data[0] == 1) {
                //电池电压
                processVoltageData(data, 0);
            } else if (data[0] == 8) {
                //固件版本
                processFrameVersionData(data);
                checkUpdate();

            } else if (data[0] == 4) {
                //SN序列号
                processSNData(data);
                checkUpdate();
            } else if (data[0] == 2) {
                //发动机电压
                processVoltageData(data, 1);
            } else if (data[0] == 32 && !hasProcessFrameVersion && data.length >= 3) {
                //硬件版本
                hasProcessFrameVersion = true;
                processHardwareData(data);
                checkUpdate();
            } else if (data[0] == 0) {
                //手机类型
                processPhoneType(data);
            }
            AppLogs.d("MISS", "processIndex " + processIndex);
            // 31 means bits 0 to 4 are all set. The drop is posted to the main thread, and after
            // it no further replies, such as a late engine voltage, reach this receiver.
            if (processIndex == 31) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBLEReceiverCommunicator.drop(ChargerConfigReceiver.this);
                    }
                });

            }
        }
    }

    /**
     * Field initializers run before the constructor body, so this context is available to every
     * method; the constructor's argument does not replace it.
     */
    private Context mContext = ContextUtils.getInstance().getContext();
    /**
     * Main-looper handler, so delayed event posts and the receiver drop all run on the main thread
     * whatever thread delivers BLE data.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

}
