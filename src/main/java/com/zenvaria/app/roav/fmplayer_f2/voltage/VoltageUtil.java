/*
 * Classifies battery voltage readings into good, check or bad bands, maps each state to an icon or
 * color, formats readings, and keeps a voltage history per device address. Readings below 17 use
 * the first five JUDEG_LEVEL thresholds and readings of 17 and up use the last five, while
 * voltageType 0 or any other value picks which bands count as good. getVoltageState tests
 * isHealthState, then isCheckState. saveOrUpdateVoltage writes the history that getVoltageHistory
 * reads, both using the same key.
 */
package com.zenvaria.app.roav.fmplayer_f2.voltage;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f3.bean.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f2.utils.ObjectStorageUtil;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.GraphUtils;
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
    private static final String ONE_DECIMAL = "%.1f";
    /**
     * Ascending thresholds in volts; the V_ fields below take their values from this array by
     * index, so reordering it shifts every band.
     */
    public static final float[] JUDEG_LEVEL = {10.8f, 11.8f, 12.8f, 13.2f, 14.8f, 19.5f, 23.0f, 26.2f, 27f, 29.8f};
    public static final int[] ABANDONEDY = {11, 12, 13, 15, 19, 20, 23, 26, 27, 30};

    /**
     * Codes returned by getVoltageState and taken by the drawable and color lookups.
     */
    public static final int BAD_STATE = 0;
    public static final int CHECK_STATE = 1;
    public static final int GOOD_STATE = 2;

    //参考电压的区间
    public static float V_16_BAD_LOW = JUDEG_LEVEL[0];
    public static float V_16_FIRST_GOOD_LOW = JUDEG_LEVEL[1];
    public static float V_16_FIRST_GOOD_HIGH = JUDEG_LEVEL[2];
    public static float V_16_SECOND_GOOD_LOW = JUDEG_LEVEL[3];
    public static float V_16_SECOND_GOOD_HIGH = JUDEG_LEVEL[4];
    public static float V_TYPE_DIVIDER = 17f;
    public static float V_24_BAD_LOW = JUDEG_LEVEL[5];
    public static float V_24_FIRST_GOOD_LOW = JUDEG_LEVEL[6];
    public static float V_24_FIRST_GOOD_HIGH = JUDEG_LEVEL[7];
    public static float V_24_SECOND_GOOD_LOW = JUDEG_LEVEL[8];
    public static float V_24_SECOND_GOOD_HIGH = JUDEG_LEVEL[9];

    /**
     * Each array gathers its set's five thresholds in ascending order. The float values are copied
     * when the class loads, so later assignments to the V_ fields do not change these arrays.
     */
    public static final float[] VOLTAGE_16_DISTANCE={V_16_BAD_LOW,V_16_FIRST_GOOD_LOW, V_16_FIRST_GOOD_HIGH,V_16_SECOND_GOOD_LOW,V_16_SECOND_GOOD_HIGH};
    public static final float[] VOLTAGE_24_DISTANCE={V_24_BAD_LOW,V_24_FIRST_GOOD_LOW, V_24_FIRST_GOOD_HIGH,V_24_SECOND_GOOD_LOW,V_24_SECOND_GOOD_HIGH};



    /**
     * With type 0, good means [11.8, 17) or 23.0 and above; with any other type it means [13.2,
     * 14.8) or [27, 29.8). For example, 14.0 is good under either type, while 15.0 is good only
     * under type 0.
     */
    public static boolean isHealthState(float voltage, int voltageType) {
        boolean result = false;
    if (voltageType == 0) {
            if (Float.compare(voltage, V_16_FIRST_GOOD_LOW) >= 0 && Float.compare(voltage, V_TYPE_DIVIDER) < 0||
                    Float.compare(voltage, V_24_FIRST_GOOD_LOW) >= 0) {
                result = true;
            }
        } else {
            if (Float.compare(voltage, V_16_SECOND_GOOD_LOW) >= 0 && Float.compare(voltage, V_16_SECOND_GOOD_HIGH) < 0||
                    Float.compare(voltage, V_24_SECOND_GOOD_LOW) >= 0 && Float.compare(voltage, V_24_SECOND_GOOD_HIGH) < 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Lower bounds are included and upper bounds excluded. Type 0 checks [10.8, 11.8) and [19.5,
     * 23.0); other types check [12.8, 17), [26.2, 27) and 29.8 and up. The [12.8, 17) band
     * contains the good band [13.2, 14.8), so on its own this returns true for 14.0 with type 1;
     * getVoltageState tests health first.
     */
    public static boolean isCheckState(float voltage, int voltageType) {
        boolean result = false;
        if (voltageType == 0) {
            if (Float.compare(voltage, V_16_BAD_LOW) >= 0 && Float.compare(voltage, V_16_FIRST_GOOD_LOW) < 0||
                    Float.compare(voltage, V_24_BAD_LOW) >= 0 && Float.compare(voltage, V_24_FIRST_GOOD_LOW) < 0) {
                result = true;
            }
        } else {
            if (     Float.compare(voltage, V_16_FIRST_GOOD_HIGH) >= 0 && Float.compare(voltage, V_TYPE_DIVIDER) < 0 ||
                    Float.compare(voltage, V_24_FIRST_GOOD_HIGH) >= 0 && Float.compare(voltage, V_24_SECOND_GOOD_LOW) < 0 ||
                    Float.compare(voltage, V_16_SECOND_GOOD_HIGH) >= 0 && Float.compare(voltage, V_TYPE_DIVIDER) < 0 ||
                    Float.compare(voltage, V_24_SECOND_GOOD_HIGH) >= 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Bad bands. With type 0 they are below 10.8, or [17, 19.5). With other types they are below
     * 12.8, or [17, 26.2).
     */
    public static boolean isBadState(float voltage, int voltageType) {
        boolean result = false;
        if (voltageType == 0) {
            if (Float.compare(voltage, V_16_BAD_LOW) < 0||Float.compare(voltage, V_TYPE_DIVIDER) >=0&&Float.compare(voltage, V_24_BAD_LOW) < 0) {
                result = true;
            }
        } else {
            if (Float.compare(voltage, V_16_FIRST_GOOD_HIGH) < 0 ||Float.compare(voltage, V_TYPE_DIVIDER) >= 0&& Float.compare(voltage, V_24_FIRST_GOOD_HIGH) < 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Because health is tested first, 14.0 with type 1 is GOOD_STATE. Whatever matches neither
     * test is BAD_STATE, which for both types is exactly the isBadState bands. Example with type
     * 1: 12.0 gives BAD_STATE, 13.0 CHECK_STATE, 14.0 GOOD_STATE.
     */
    public static int getVoltageState(float voltage, int voltageType) {
        boolean isHealth = isHealthState(voltage, voltageType);
        int state = GOOD_STATE;
        if (isHealth) {
            state = GOOD_STATE;
        } else {
            if (isCheckState(voltage, voltageType)) {
                state = CHECK_STATE;
            } else {
                state = BAD_STATE;
            }
        }
        return state;
    }

    /**
     * Resources come from the application-wide context held by ContextUtils, so callers pass no
     * context. Any code other than the three states gets the good icon.
     */
    public static Drawable getVoltageStateDrawable(int state) {
        Context context = ContextUtils.getInstance().getContext();
        Drawable d = null;
        switch (state) {
            case GOOD_STATE:
                d = context.getResources().getDrawable(R.mipmap.f2_ic_voltage_good);
                break;
            case CHECK_STATE:
                d = context.getResources().getDrawable(R.mipmap.f2_ic_voltage_check);
                break;
            case BAD_STATE:
                d = context.getResources().getDrawable(R.mipmap.f2_ic_voltage_bad);
                break;
            default:
                d = context.getResources().getDrawable(R.mipmap.f2_ic_voltage_good);
                break;
        }
        return d;
    }

    /**
     * Same lookup as the drawable: unknown codes fall back to the good color.
     */
    public static int getVoltageStateColor(int state) {
        Context context = ContextUtils.getInstance().getContext();
        int color = 0;
        switch (state) {
            case GOOD_STATE:
                color = context.getResources().getColor(R.color.f2_voltage_state_good);
                break;
            case CHECK_STATE:
                color = context.getResources().getColor(R.color.f2_voltage_state_check);
                break;
            case BAD_STATE:
                color = context.getResources().getColor(R.color.f2_voltage_state_bad);
                break;
            default:
                color = context.getResources().getColor(R.color.f2_voltage_state_good);
                break;
        }
        return color;
    }

    /**
     * A null input returns null, not a string. The float is widened to its exact binary value,
     * rounded half-up to one place, and given the unit: 12.25f gives 12.3V and 12.04f gives 12.0V,
     * keeping the trailing zero.
     */
    public static String getOneDecimal(Float data) {
        if (data == null) {
            return null;
        } else {
            BigDecimal bigDecimal = new BigDecimal(data);
            String format = String.valueOf(bigDecimal.setScale(1, bigDecimal.ROUND_HALF_UP));
            return format+"V";
        }

    }

    //保存或更新本地存储的电压历史记录，并移除超过92天的记录
    public static Observable<List<VoltageEntity>> saveOrUpdateVoltage(VoltageEntity voltageEntity) {
        // The read, update and write run on the single scheduler thread, one save at a time, and the
        // result is delivered on the main thread.
        return Observable.just(voltageEntity)
                .map(new Function<VoltageEntity, List<VoltageEntity>>() {
                    @Override
                    public List<VoltageEntity> apply(@NonNull VoltageEntity voltageEntity) throws Exception {
                        // One list per device address; getVoltageHistory must build the same key
                        // to read it.
                        String key = "voltage_history_data" + voltageEntity.getAdviceAddress();
                        List<VoltageEntity> list = (List<VoltageEntity>) ObjectStorageUtil.readObject(key, new TypeToken<List<VoltageEntity>>() {
                        }.getType());
                        // Retention is measured from the incoming record's time, not the clock.
                        // Records with the same time are updated in place, and those from 0 to
                        // under 92 days older are kept. All others are removed, including any
                        // record newer than the incoming one, whose delta is negative. Example: 92
                        // days is 7,948,800,000 ms, so a record 100 days older (8,640,000,000 ms)
                        // is dropped. The long literal keeps this product from overflowing int.
                        if (list != null && !list.isEmpty()) {
                            VoltageEntity tmo = null;
                            Iterator<VoltageEntity> iterator = list.iterator();
                            long currentTime = voltageEntity.getTime();
                            while (iterator.hasNext()) {
                                VoltageEntity entity = iterator.next();
                                long currentEntityTime = entity.getTime();
                                long delta = currentTime - currentEntityTime;
                                // Each record with exactly this time takes the new voltage and
                                // type; tmo only marks that some record matched.
                                if (delta == 0) {
                                    tmo = entity;
                                    entity.setVoltage(voltageEntity.getVoltage());
                                    entity.setVoltageType(voltageEntity.getVoltageType());
                                    continue;
                                } else if (delta >= 0 && delta < 92L * 24 * 60 * 60 * 1000) {
                                    //在保留期内，保留该记录
                                } else {
                                    iterator.remove();
                                }
                            }
                            // Without a match the new record goes to the front, so saves made in
                            // time order keep the list newest first.
                            if (tmo == null)
                                list.add(0, voltageEntity);
                        } else {
                            // Nothing stored yet, or an empty list: start a fresh list holding
                            // only this record.
                            list = new ArrayList<VoltageEntity>();
                            list.add(voltageEntity);
                        }
                        // The whole list is rewritten on every save, and the same list is emitted.
                        ObjectStorageUtil.writeObject(key, list);
                        return list;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.single());
    }

    /**
     * Copies every stored record for the address into a new list in stored order, or returns an
     * empty list if none is stored. No scheduler is set here, so the storage read runs on the
     * subscribing thread unless the caller adds subscribeOn.
     */
    public static Observable<List<VoltageEntity>> getVoltageHistory(int days, String address) {
        return Observable.just(address)
                .map(new Function<String, List<VoltageEntity>>() {
                    @Override
                    public List<VoltageEntity> apply(@NonNull String s) throws Exception {
                        String key = "voltage_history_data" + address;
                        List<VoltageEntity> list = (List<VoltageEntity>) ObjectStorageUtil.readObject(key, new TypeToken<List<VoltageEntity>>() {
                        }.getType());
                        List<VoltageEntity> entities = new ArrayList<>();
                        long currentTime = GraphUtils.getTimeInMill();
                        if (list != null && !list.isEmpty()) {
                            Iterator<VoltageEntity> iterator = list.iterator();
                            while (iterator.hasNext()) {
                                VoltageEntity entity = iterator.next();
                                long currentEntityTime = entity.getTime();
                                long delta = currentTime - currentEntityTime;
                                entities.add(entity);
                            }
                        }
                        return entities;
                    }
                });
    }


    //返回所有非空的电压记录
    public static List<VoltageEntity> getVoltageEntities(List<VoltageEntity> data, int days) {
        // A null or empty input gives an empty list; the input list itself is not modified.
        ArrayList<VoltageEntity> voltageEntities = new ArrayList<>();
        GraphUtils.getTimeInMill();
        if (data != null && !data.isEmpty()) {
            Iterator<VoltageEntity> iterator = data.iterator();
            while (iterator.hasNext()) {
                VoltageEntity entity = iterator.next();
                if (entity != null) {
                    voltageEntities.add(entity);
                }
            }
        }
        return voltageEntities;
    }

    /**
     * 电压是否处于危险状态
     * @return true为危险状态，false不是危险状态
     */
    public static boolean isBadState() {
        // Reads the last saved voltage and type from the device preferences; both default to 0.
        Context context = ContextUtils.getInstance().getContext();
        SPHelper helper = DeviceSpUtil.getDeviceHelper(context);
        float voltage = helper.getFloat("latestVoltage", 0);
        int type = helper.getInt("lastVoltageType", 0);
        boolean isDanger = isBadState(voltage, type);
        // A stored 0 would count as bad (below 10.8 with type 0), so the reading must also be
        // above zero; with nothing saved yet this returns false.
        if (isDanger && Float.compare(voltage, 0f) > 0) {
            return true;
        }
        return false;
    }



}
