/*
 * Classifies a battery voltage as good, check or bad, maps that state to an icon or colour,
 * formats it for display, and keeps a voltage history for each device. Every classifier checks two
 * voltage bands and picks one threshold set for voltageType 0 and another for any other value.
 * getVoltageState tests good, then check, and falls back to bad, and its result feeds
 * getVoltageStateDrawable and getVoltageStateColor. The history methods read and write one
 * serialized list per device through ObjectStorageUtil. isBadState() judges the last reading
 * stored in the device preferences.
 */
package com.zenvaria.app.roav.fmplayer_f3.voltage;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.bean.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.GraphUtils;
import com.zenvaria.app.roav.fmplayer_f3.utils.ObjectStorageUtil;
import com.google.gson.reflect.TypeToken;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.utils.storage.SPHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VoltageUtil {

    public static final int BAD_STATE = 0;
    public static final int CHECK_STATE = 1;
    public static final int GOOD_STATE = 2;
    /**
     * Holds the five VOLTAGE_16_DISTANCE thresholds followed by the five VOLTAGE_24_DISTANCE
     * thresholds, in ascending order.
     */
    public static final float[] JUDEG_LEVEL = new float[]{10.8f, 11.8f, 12.8f, 13.2f, 14.8f, 19.5f, 23, 26.2f, 27, 29.8f};
    public static final int[] ABANDONEDY = new int[]{11, 12, 13, 15, 19, 20, 23, 26, 27, 30};
    /**
     * These thresholds are not final, but the two DISTANCE arrays below copy their values once, at
     * class initialization. Changing a field later changes the classifiers but not those arrays.
     */
    public static float V_16_BAD_LOW = 10.8f;
    public static float V_16_FIRST_GOOD_LOW = 11.8f;
    public static float V_16_FIRST_GOOD_HIGH = 12.8f;
    public static float V_16_SECOND_GOOD_LOW = 13.2f;
    public static float V_16_SECOND_GOOD_HIGH = 14.8f;

    /**
     * Values below 17 V are judged against the V_16 thresholds, and values from 17 V up against
     * the V_24 thresholds.
     */
    public static float V_TYPE_DIVIDER = 17f;

    public static float V_24_BAD_LOW = 19.5f;
    public static float V_24_FIRST_GOOD_LOW = 23.0f;
    public static float V_24_FIRST_GOOD_HIGH = 26.2f;
    public static float V_24_SECOND_GOOD_LOW = 27.0f;
    public static float V_24_SECOND_GOOD_HIGH = 29.8f;

    public static final float[] VOLTAGE_16_DISTANCE = new float[]{V_16_BAD_LOW, V_16_FIRST_GOOD_LOW, V_16_FIRST_GOOD_HIGH, V_16_SECOND_GOOD_LOW, V_16_SECOND_GOOD_HIGH};
    public static final float[] VOLTAGE_24_DISTANCE = new float[]{V_24_BAD_LOW, V_24_FIRST_GOOD_LOW, V_24_FIRST_GOOD_HIGH, V_24_SECOND_GOOD_LOW, V_24_SECOND_GOOD_HIGH};

    private static final String ONE_DECIMAL = "%.1f";

    /**
     * 判断是否为正常状态
     */
    public static boolean isHealthState(float v, int voltageType) {
        // Type 0 is good from 11.8 V up to 17 V and from 23 V up with no upper limit. Any other
        // type is good only in [13.2, 14.8) or [27, 29.8). For example, 15.0 V is good for type 0
        // but not for type 1.
        boolean isGoodState = false;
        if (voltageType == 0) {
            if ((Float.compare(v, V_16_FIRST_GOOD_LOW) >= 0 && Float.compare(v, V_TYPE_DIVIDER) < 0) ||
                    Float.compare(v, V_24_FIRST_GOOD_LOW) >= 0) {
                isGoodState = true;
            }
        } else {
            if ((Float.compare(v, V_16_SECOND_GOOD_LOW) >= 0 && Float.compare(v, V_16_SECOND_GOOD_HIGH) < 0) ||
                    (Float.compare(v, V_24_SECOND_GOOD_LOW) >= 0 && Float.compare(v, V_24_SECOND_GOOD_HIGH) < 0)) {
                isGoodState = true;
            }
        }
        return isGoodState;
    }

    /**
     * 判断是否为检查状态
     */
    public static boolean isCheckState(float v, int voltageType) {
        // Type 0 needs checking in [10.8, 11.8) and [19.5, 23). Any other type needs checking in
        // [12.8, 17), in [26.2, 27) or from 29.8 V up. The third clause, [14.8, 17), lies inside
        // the first.
        boolean isCheckState = false;
        if (voltageType == 0) {
            if ((Float.compare(v, V_16_BAD_LOW) >= 0 && Float.compare(v, V_16_FIRST_GOOD_LOW) < 0) ||
                    (Float.compare(v, V_24_BAD_LOW) >= 0 && Float.compare(v, V_24_FIRST_GOOD_LOW) < 0)) {
                isCheckState = true;
            }
        } else {
            if ((Float.compare(v, V_16_FIRST_GOOD_HIGH) >= 0 && Float.compare(v, V_TYPE_DIVIDER) < 0) ||
                    (Float.compare(v, V_24_FIRST_GOOD_HIGH) >= 0 && Float.compare(v, V_24_SECOND_GOOD_LOW) < 0) ||
                    (Float.compare(v, V_16_SECOND_GOOD_HIGH) >= 0 && Float.compare(v, V_TYPE_DIVIDER) < 0) ||
                    Float.compare(v, V_24_SECOND_GOOD_HIGH) >= 0) {
                isCheckState = true;
            }
        }
        return isCheckState;
    }

    /**
     * 判断是否为坏状态
     */
    public static boolean isBadState(float v, int voltageType) {
        boolean isBadState = false;
        if (voltageType == 0) {
            // Type 0 is bad below 10.8V or in [17, 19.5).
            if (Float.compare(v, V_16_BAD_LOW) < 0 ||
                    (Float.compare(v, V_TYPE_DIVIDER) >= 0 && Float.compare(v, V_24_BAD_LOW) < 0)) {
                isBadState = true;
            }
        } else {
            // Any type other than 0 is bad below 12.8 V or in [17, 26.2). For both types these are
            // exactly the values that are neither good nor check, which matches the BAD_STATE
            // fallback of getVoltageState.
            if (Float.compare(v, V_16_FIRST_GOOD_HIGH) < 0 ||
                    ((Float.compare(v, V_TYPE_DIVIDER) >= 0 && Float.compare(v, V_24_FIRST_GOOD_HIGH) < 0))) {
                isBadState = true;
            }
        }
        return isBadState;
    }

    /**
     * 根据电压值和电压类型获取电压状态
     */
    public static int getVoltageState(float v, int voltageType) {
        // Good is tested before check because the check ranges overlap the good ones for non-zero
        // types. Anything neither good nor check becomes BAD_STATE.
        if (isHealthState(v, voltageType)) {
            return GOOD_STATE;
        } else if (isCheckState(v, voltageType)) {
            return CHECK_STATE;
        } else {
            // For 12.0 V, type 0 returns GOOD_STATE at the first test. Type 1 fails both tests and
            // ends here as BAD_STATE.
            return BAD_STATE;
        }
    }

    /**
     * 根据电压状态选择对应的Drawable
     */
    public static Drawable getVoltageStateDrawable(int voltageState) {
        // Resources are looked up through the context held by the ContextUtils singleton, not
        // through one passed in.
        Context context = ContextUtils.getInstance().getContext();
        Drawable drawable;
        switch (voltageState) {
            case BAD_STATE:
                drawable = context.getResources().getDrawable(R.mipmap.f3_ic_voltage_bad);
                break;
            case CHECK_STATE:
                drawable = context.getResources().getDrawable(R.mipmap.f3_ic_voltage_check);
                break;
            case GOOD_STATE:
            // Any value other than BAD_STATE or CHECK_STATE also gets the good icon.
            default:
                drawable = context.getResources().getDrawable(R.mipmap.f3_ic_voltage_good);
                break;
        }
        return drawable;
    }

    /**
     * 根据电压状态选择对应的颜色值
     */
    public static int getVoltageStateColor(int voltageState) {
        Context context = ContextUtils.getInstance().getContext();
        int color;
        switch (voltageState) {
            case BAD_STATE:
                color = context.getResources().getColor(R.color.f3_voltage_state_bad);
                break;
            case CHECK_STATE:
                color = context.getResources().getColor(R.color.f3_voltage_state_check);
                break;
            case GOOD_STATE:
            // As with the icon, any unknown state gets the good colour.
            default:
                color = context.getResources().getColor(R.color.f3_voltage_state_good);
                break;
        }
        return color;
    }

    /**
     * 将电压值处理成小数点后的数值，显示到电压视图上
     */
    public static String getOneDecimal(Float v) {
        if (v == null) {
            return null;
        } else {
            // new BigDecimal keeps the float's exact binary value before rounding to one place,
            // half up, with ties away from zero. For example, 12.25f, which is exact, becomes
            // "12.3V", and 12.0f becomes "12.0V" because scale 1 keeps the trailing zero.
            return new BigDecimal(v).setScale(1, BigDecimal.ROUND_HALF_UP) + "V";
        }
    }

    /**
     * @param voltageEntity
     * @return 存储历史92天之内的数据
     */
    public static Observable<List<VoltageEntity>> saveOrUpdateVoltage(VoltageEntity voltageEntity) {
        // One list per device is stored under "voltage_history_data" plus the device address. The
        // whole list is read, edited and written back on the single scheduler thread, one save at a
        // time, and the result is delivered
        // on the main thread.
        return Observable.just(voltageEntity).map(new Function<VoltageEntity, List<VoltageEntity>>() {
            @Override
            public List<VoltageEntity> apply(@NonNull VoltageEntity voltageEntity) throws Exception {
                // Each device address has its own list, so a save for one device leaves the other
                // devices' histories untouched.
                String address = voltageEntity.getAdviceAddress();
                String key = "voltage_history_data" + address;
                List<VoltageEntity> voltageEntities = (List<VoltageEntity>) ObjectStorageUtil.readObject(key, new TypeToken<List<VoltageEntity>>() {
                }.getType());
                if (voltageEntities == null || voltageEntities.isEmpty()) {
                    voltageEntities = new ArrayList<>();
                    voltageEntities.add(voltageEntity);
                } else {
                    VoltageEntity oldVoltageEntity = null;
                    Iterator<VoltageEntity> iterator = voltageEntities.iterator();
                    // Ages are measured from the incoming entry's own timestamp, not from the
                    // current clock.
                    long newTime = voltageEntity.getTime();
                    while (iterator.hasNext()) {
                        VoltageEntity ve = iterator.next();
                        long oldTime = ve.getTime();
                        // dTime is zero for the same instant, positive for older entries and
                        // negative for later ones. The limit 7948800000 ms is 92 × 86,400,000 ms,
                        // so an entry 93 days older (dTime 8,035,200,000) is removed. Any entry
                        // later than the new one is removed as well.
                        long dTime = newTime - oldTime;
                        if (dTime == 0) {
                            //当前时间点已经存有一条记录，则不再存储，重置电压值和电压类型类型
                            ve.setVoltage(voltageEntity.getVoltage());
                            ve.setVoltageType(voltageEntity.getVoltageType());
                            // If several stored entries share this time, each one is updated, and
                            // oldVoltageEntity ends as the last of them.
                            oldVoltageEntity = ve;
                        } else if (dTime >= 0 && dTime < 7948800000L) {
                            //当前时间减去老数据时间小于92天，保留老数据
                        } else {
                            //之前存储的所有电压数据只保留近92天的数据
                            iterator.remove();
                        }
                    }
                    // A record is added only when no stored entry matches its time, and it goes to
                    // index 0. Repeated saves at one time therefore never grow the list.
                    if (oldVoltageEntity == null) {
                        //如果没有旧数据，则添加当前电压历史数据到集合头部
                        voltageEntities.add(0, voltageEntity);
                    }
                }
                // The whole list is written back even when nothing changed, and the same list
                // object is emitted to the subscriber.
                ObjectStorageUtil.writeObject(key, voltageEntities);
                return voltageEntities;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.single());
    }

    /**
     * @param day
     * @param address
     * @return 获取设备address 存储的全部历史电压数据
     */
    public static Observable<List<VoltageEntity>> getVoltageHistory(int day, String address) {
        // No scheduler is set, so the read runs on the subscribing thread unless the caller adds
        // one. The result is a new list holding every stored entry for the address in stored
        // order, or an empty list when nothing is stored.
        return Observable.just(address).map(new Function<String, List<VoltageEntity>>() {
            @Override
            public List<VoltageEntity> apply(@NonNull String s) throws Exception {
                String key = "voltage_history_data" + address;
                List<VoltageEntity> voltageEntities = (List<VoltageEntity>) ObjectStorageUtil.readObject(key, new TypeToken<List<VoltageEntity>>() {
                }.getType());
                List<VoltageEntity> newVoltageEntities = new ArrayList<>();
                long now = GraphUtils.getTimeInMill();
                if (voltageEntities != null && !voltageEntities.isEmpty()) {
                    Iterator<VoltageEntity> iterator = voltageEntities.iterator();
                    while (iterator.hasNext()) {
                        VoltageEntity voltageEntity = iterator.next();
                        long deltaTime = now - voltageEntity.getTime();
                        newVoltageEntities.add(voltageEntity);
                    }
                }
                return newVoltageEntities;
            }
        });
    }

    /**
     * @param voltageEntityList
     * @param day
     * @return 返回列表中所有非空的voltage
     */
    public static List<VoltageEntity> getVoltageEntities(List<VoltageEntity> voltageEntityList, int day) {
        // Builds a new list with the non-null elements of voltageEntityList, in order. A null or
        // empty input gives an empty list, and the input itself is not changed.
        List<VoltageEntity> entityList = new ArrayList<>();
        GraphUtils.getTimeInMill();

        if (voltageEntityList != null && !voltageEntityList.isEmpty()) {
            Iterator<VoltageEntity> iterator = voltageEntityList.iterator();
            while (iterator.hasNext()) {
                VoltageEntity ve = iterator.next();
                if (ve != null) {
                    entityList.add(ve);
                }
            }
        }
        return entityList;
    }

    /**
     * @return 最近一次保存的电压是否处于坏状态
     */
    public static boolean isBadState() {
        SPHelper spHelper = DeviceSpUtil.getDeviceHelper(ContextUtils.getInstance().getContext());
        float voltage = spHelper.getFloat("latestVoltage", 0f);
        int voltageType = spHelper.getInt("lastVoltageType", 0);
        // With nothing stored, the voltage reads 0 and the type reads 0. isBadState(0, 0) is true
        // because 0 is below 10.8, so the above-zero test is what makes a missing reading report
        // false.
        return VoltageUtil.isBadState(voltage, voltageType) && Float.compare(voltage, 0f) > 0;
    }
}
