/*
 * Sorts a voltage reading into a bad, check or good state using fixed thresholds split at 17 into
 * a lower band (the V_16 limits) and a higher band (the V_24 limits), and maps each state to a
 * drawable and a color from the app resources. getVoltageState tries the good ranges first, then
 * the check ranges, and treats everything else as bad. Readings are kept per device address as a
 * serialized list through ObjectStorageUtil. saveOrUpdateVoltage merges a new reading into that
 * list and prunes it, while getVoltageHistory and getVoltageEntities read and copy it. The
 * parameterless isBadState judges the last reading kept in the device preferences.
 */
package com.nortetia.roav.spectrum.f3ui.voltage;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.gson.reflect.TypeToken;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.spectrum.R;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.GraphUtils;
import com.nortetia.roav.spectrum.model.VoltageEntity;
import com.nortetia.roav.spectrum.util.ObjectStorageUtil;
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

    /**
     * State codes run from worst to best and are what getVoltageState returns.
     */
    public static final int BAD_STATE = 0;

    public static final int CHECK_STATE = 1;

    public static final int GOOD_STATE = 2;


    private static final String ONE_DECIMAL = "%.1f";
    /**
     * Ascending thresholds: the first five belong to the band below V_TYPE_DIVIDER and the last
     * five to the band above it, and they feed the named V_16 and V_24 fields by index.
     */
    public static final float[] JUDEG_LEVEL = new float[]{10.8f, 11.8f, 12.8f, 13.2f, 14.8f, 19.5f, 23.0f, 26.2f, 27.0f, 29.8f};
    public static final int[] ABANDONEDY = new int[]{11, 12, 13, 15, 19, 20, 23, 26, 27, 30};

    /**
     * These fields are not final, so the classifiers read whatever value they hold at call time,
     * but the DISTANCE arrays below copied them at class load and do not follow a later
     * reassignment.
     */
    public static float V_16_BAD_LOW = JUDEG_LEVEL[0];
    public static float V_16_FIRST_GOOD_LOW = JUDEG_LEVEL[1];
    public static float V_16_FIRST_GOOD_HIGH = JUDEG_LEVEL[2];
    public static float V_16_SECOND_GOOD_LOW = JUDEG_LEVEL[3];
    public static float V_16_SECOND_GOOD_HIGH = JUDEG_LEVEL[4];
    /**
     * Boundary between the two bands; lower-band ranges that have no named upper limit stop here.
     */
    public static float V_TYPE_DIVIDER = 17;
    public static float V_24_BAD_LOW = JUDEG_LEVEL[5];
    public static float V_24_FIRST_GOOD_LOW = JUDEG_LEVEL[6];
    public static float V_24_FIRST_GOOD_HIGH = JUDEG_LEVEL[7];
    public static float V_24_SECOND_GOOD_LOW = JUDEG_LEVEL[8];
    public static float V_24_SECOND_GOOD_HIGH = JUDEG_LEVEL[9];

    public static final float[] VOLTAGE_16_DISTANCE = new float[]{V_16_BAD_LOW, V_16_FIRST_GOOD_LOW, V_16_FIRST_GOOD_HIGH, V_16_SECOND_GOOD_LOW, V_16_SECOND_GOOD_HIGH};
    public static final float[] VOLTAGE_24_DISTANCE = new float[]{V_24_BAD_LOW, V_24_FIRST_GOOD_LOW, V_24_FIRST_GOOD_HIGH, V_24_SECOND_GOOD_LOW, V_24_SECOND_GOOD_HIGH};

    /**
     * 判断电压是否为正常
     *
     * @param voltage 当前电压值
     * @param type    电压类型
     */
    public static boolean isHealthState(float voltage, int type) {
        boolean isHealthState = false;

        // Type 0 is good at 11.8 ≤ v < 17 or v ≥ 23.0; any other type is good only inside 13.2 ≤ v
        // < 14.8 or 27.0 ≤ v < 29.8, with every lower bound inclusive and every upper bound
        // exclusive.
        if (type == 0) {
            if ((Float.compare(voltage, V_16_FIRST_GOOD_LOW) >= 0 && Float.compare(voltage, V_TYPE_DIVIDER) < 0)
                    || (Float.compare(voltage, V_24_FIRST_GOOD_LOW) >= 0)) {
                isHealthState = true;
            }
        } else {
            if ((Float.compare(voltage, V_16_SECOND_GOOD_LOW) >= 0 && Float.compare(voltage, V_16_SECOND_GOOD_HIGH) < 0)
                    || (Float.compare(voltage, V_24_SECOND_GOOD_LOW) >= 0 && Float.compare(voltage, V_24_SECOND_GOOD_HIGH) < 0)) {
                isHealthState = true;
            }
        }

        return isHealthState;
    }

    /**
     * 判断电压值为检查状态
     *
     * @param voltage     电压值
     * @param voltageType 电压类型
     */
    public static boolean isCheckState(float voltage, int voltageType) {
        boolean isCheckState = false;

        // Type 0 needs a check at 10.8 ≤ v < 11.8 or 19.5 ≤ v < 23.0, the strip just under each of
        // its good ranges.
        if (voltageType == 0) {
            if (((Float.compare(voltage, V_16_BAD_LOW) >= 0 && Float.compare(voltage, V_16_FIRST_GOOD_LOW) < 0)
                    || (Float.compare(voltage, V_24_BAD_LOW) >= 0 && Float.compare(voltage, V_24_FIRST_GOOD_LOW) < 0))) {
                isCheckState = true;
            }
        } else {
            // For other types the check ranges add up to 12.8 ≤ v < 17, 26.2 ≤ v < 27.0 and v ≥
            // 29.8, so they overlap the good range 13.2 to 14.8.
            if ((Float.compare(voltage, V_16_FIRST_GOOD_HIGH) >= 0 && Float.compare(voltage, V_TYPE_DIVIDER) < 0)
                    || (Float.compare(voltage, V_24_FIRST_GOOD_HIGH) >= 0 && Float.compare(voltage, V_24_SECOND_GOOD_LOW) < 0)
                    || (Float.compare(voltage, V_16_SECOND_GOOD_HIGH) >= 0 && Float.compare(voltage, V_TYPE_DIVIDER) < 0)
                    || (Float.compare(voltage, V_24_SECOND_GOOD_HIGH) >= 0)) {
                isCheckState = true;
            }
        }

        return isCheckState;
    }

    /**
     * 判断电压为损坏状态
     *
     * @param voltage     电压值
     * @param voltageType 电压类型
     */
    public static boolean isBadState(float voltage, int voltageType) {
        boolean isBadState = false;

        if (voltageType == 0) {
            // For type 0, bad is v < 10.8 or 17 ≤ v < 19.5, matching getVoltageState.
            if (Float.compare(voltage, V_16_BAD_LOW) < 0 || (Float.compare(voltage, V_TYPE_DIVIDER) >= 0 && (Float.compare(voltage, V_24_BAD_LOW) < 0))) {
                isBadState = true;
            }
        } else {
            // For other types, bad is v < 12.8 or 17 ≤ v < 26.2, which is everything outside the
            // good and check ranges above.
            if (Float.compare(voltage, V_16_FIRST_GOOD_HIGH) < 0 || (Float.compare(voltage, V_TYPE_DIVIDER) >= 0 && (Float.compare(voltage, V_24_FIRST_GOOD_HIGH) < 0))) {
                isBadState = true;
            }
        }

        return isBadState;
    }

    /**
     * 获取电压状态
     *
     * @param voltage     当前测得的电压值
     * @param voltageType 当前测得的电压类型
     */
    public static int getVoltageState(float voltage, int voltageType) {
        int voltageState;
        // Order matters because the check range 12.8 to 17 contains the good range 13.2 to 14.8
        // for non-zero types: testing health first makes 14.0 with type 1 GOOD rather than CHECK,
        // 13.0 with type 1 fails health and lands in CHECK, and 20.0 with type 1 fits neither and
        // is BAD.
        if (isHealthState(voltage, voltageType)) {//当前电压为正常电压区间
            voltageState = GOOD_STATE;
        } else if (isCheckState(voltage, voltageType)) {//当前电压为建议检测区间
            voltageState = CHECK_STATE;
        } else {
            voltageState = BAD_STATE;
        }

        return voltageState;
    }

    /**
     * 根据对应的类型，从资源文件中获取对应的Drawable
     *
     * @param type 当前电压处于的状态
     */
    public static Drawable getVoltageStateDrawable(int type) {

        // Resources come from the context held by the ContextUtils singleton, not from the caller.
        Context context = ContextUtils.getInstance().getContext();

        Drawable drawable;

        switch (type) {
            case BAD_STATE:
                drawable = context.getResources().getDrawable(R.drawable.ic_voltage_bad);
                break;
            case CHECK_STATE:
                drawable = context.getResources().getDrawable(R.drawable.ic_voltage_check);
                break;
            // Any code other than BAD_STATE and CHECK_STATE, including unknown values, gets the
            // good icon.
            default:
                drawable = context.getResources().getDrawable(R.drawable.ic_voltage_good);
                break;
        }

        return drawable;
    }

    /**
     * 根据电压状态获取对应的颜色值
     *
     * @param type 电压所处的状态类型
     */
    public static int getVoltageStateColor(int type) {
        Context context = ContextUtils.getInstance().getContext();

        int color;
        switch (type) {
            case BAD_STATE:
                color = context.getResources().getColor(R.color.voltage_state_bad);
                break;
            case CHECK_STATE:
                color = context.getResources().getColor(R.color.voltage_state_check);
                break;
            // As with the drawable lookup, every code other than BAD_STATE and CHECK_STATE gets
            // the good color.
            default:
                color = context.getResources().getColor(R.color.voltage_state_good);
                break;
        }

        return color;
    }

    /**
     * Formats to one decimal with half-up rounding and a V suffix, or returns null for null input.
     * Going through Float.toString rounds the short decimal form: 12.35f becomes "12.35", then
     * 12.4, giving "12.4V". 12f gives "12.0V" because the scale is fixed at one.
     */
    public static String getOneDecimal(Float voltage) {
        if (voltage == null) return null;
        String voltageData = String.valueOf(new BigDecimal(Float.toString(voltage)).setScale(1, BigDecimal.ROUND_HALF_UP));
        return voltageData + "V";
    }

    /**
     * Merges one reading into the history stored under the device address and emits the whole
     * updated list. The read and write run on the single scheduler thread, one save at a time, and
     * the result arrives on the main thread. An exception thrown during the read or write reaches subscribers as onError.
     */
    public static Observable<List<VoltageEntity>> saveOrUpdateVoltage(VoltageEntity voltageEntity) {
        // Observable.just captures the entity at call time; nothing is read or written until
        // something subscribes.
        return Observable.just(voltageEntity).map(new Function<VoltageEntity, List<VoltageEntity>>() {
            @Override
            public List<VoltageEntity> apply(@NonNull VoltageEntity voltageEntity) throws Exception {

                // History is kept per device under the fixed prefix plus getAdviceAddress(), so
                // readings from different addresses never mix; a null address yields a key ending
                // in "null".
                String key = "voltage_history_data" + voltageEntity.getAdviceAddress();

                List<VoltageEntity> voltageEntities = (List<VoltageEntity>) ObjectStorageUtil.
                        readObject(key, new TypeToken<List<VoltageEntity>>() {
                        }.getType());

                // When nothing is stored yet, or the list is empty, start a new list holding only
                // this reading.
                if (voltageEntities == null || voltageEntities.isEmpty()) {
                    voltageEntities = new ArrayList<>();
                    voltageEntities.add(voltageEntity);
                } else {
                    VoltageEntity sameEntity = null;
                    Iterator<VoltageEntity> iterator = voltageEntities.iterator();
                    // Ages are measured from the new reading's time, not from the clock, so one
                    // pass both merges and prunes.
                    long currentTime = voltageEntity.getTime();
                    while (iterator.hasNext()) {
                        VoltageEntity voltageEntity2 = iterator.next();
                        long timeLong = currentTime - voltageEntity2.getTime();
                        // On the same timestamp, voltage and type are overwritten in place, so the
                        // entry keeps its position; if several stored entries share that time,
                        // each is updated and none is removed.
                        if (timeLong == 0) {
                            voltageEntity2.setVoltage(voltageEntity.getVoltage());
                            voltageEntity2.setVoltageType(voltageEntity.getVoltageType());
                            sameEntity = voltageEntity2;
                        } else {
                            // 删除时间在未来或超过92天的记录
                            if (timeLong < 0 || timeLong >= 92 * 24 * 60 * 60 * 1000L) {
                                iterator.remove();
                            }
                        }
                    }
                    if (sameEntity == null) {
                        // A new time goes to index 0, so the list stays newest-first as long as
                        // readings arrive in time order.
                        voltageEntities.add(0, voltageEntity);
                    }
                }

                // The list is written back even when only an update happened, and the emitted list
                // is the same one just saved.
                ObjectStorageUtil.writeObject(key, voltageEntities);
                return voltageEntities;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.single());
    }

    /**
     * Emits a copy of the list saved for this address, in stored order, or an empty list when
     * nothing is stored. No scheduler is set, so the file read runs on whichever thread
     * subscribes.
     */
    public static Observable<List<VoltageEntity>> getVoltageHistory(int days, String address) {
        return Observable.just(address).map(new Function<String, List<VoltageEntity>>() {
            @Override
            public List<VoltageEntity> apply(@NonNull String data) throws Exception {

                // This key must match the one built in saveOrUpdateVoltage, or history saved there
                // is not found.
                String key = "voltage_history_data" + address;
                List<VoltageEntity> voltageEntities = (List<VoltageEntity>) ObjectStorageUtil.readObject(key,
                        new TypeToken<List<VoltageEntity>>() {
                        }.getType());

                List<VoltageEntity> newVoltageEntities = new ArrayList<>();

                long currentTime = GraphUtils.getTimeInMill();

                if (voltageEntities != null && !voltageEntities.isEmpty()) {
                    Iterator<VoltageEntity> iterator = voltageEntities.iterator();

                    while (iterator.hasNext()) {
                        VoltageEntity voltageEntity = iterator.next();
                        long timeLong = currentTime - voltageEntity.getTime();
                        newVoltageEntities.add(voltageEntity);
                    }
                }
                return newVoltageEntities;
            }
        });
    }

    /**
     * 过滤掉为空的电压数据。
     *
     * @param voltageEntities 从文件中读取的历史电压数据。
     * @param dateType        选择的时间电压类型
     */
    public static List<VoltageEntity> getVoltageEntities(List<VoltageEntity> voltageEntities, int dateType) {
        // Returns a new list of the non-null entries in their original order; null or empty input
        // gives an empty list, never null.
        List<VoltageEntity> newVoltageEntities = new ArrayList<>();

        long currentTime = GraphUtils.getTimeInMill();

        if (voltageEntities != null && !voltageEntities.isEmpty()) {

            Iterator<VoltageEntity> iterator = voltageEntities.iterator();

            while (iterator.hasNext()) {
                VoltageEntity voltageEntity = iterator.next();
                if (voltageEntity != null) {
                    newVoltageEntities.add(voltageEntity);
                }
            }
        }

        return newVoltageEntities;
    }


    /**
     * 判断当前电压是否为故障状态
     */
    public static boolean isBadState() {
        // Reads the last voltage and type from the device preferences; each defaults to 0 when
        // absent.
        SPHelper spHelper = DeviceSpUtil.
                getDeviceHelper(ContextUtils.getInstance().getContext());

        float voltage = spHelper.getFloat("latestVoltage", 0);
        int voltageType = spHelper.getInt("lastVoltageType", 0);
        boolean isBadState = isBadState(voltage, voltageType);

        // The > 0 test excludes the default: without it a missing reading (0) would fall below
        // 10.8 and count as bad. A stored reading of exactly 0 also counts as not bad.
        return (isBadState && Float.compare(voltage, 0) > 0);
    }
}
