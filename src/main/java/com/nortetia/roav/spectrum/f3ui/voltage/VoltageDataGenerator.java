/*
 * Builds sample voltage readings as a random walk, one entity per day with voltage type 0,
 * stepping back a day from the current time for each entry.
 */
package com.nortetia.roav.spectrum.f3ui.voltage;

import com.nortetia.roav.spectrum.model.VoltageEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VoltageDataGenerator {
  private static Random radom = new Random();

  public static List<VoltageEntity> getDatas(int days) {
    List<VoltageEntity> voltageDatas = new ArrayList<>();
    long currentTime = System.currentTimeMillis();
    // The walk starts between 12.3 and 12.6 and drifts for twenty warm-up steps before the first
    // reading is kept.
    float lastVoltage = 12.3f + radom.nextFloat() * 0.3f;
    for (int i = 0; i < 20; i++) {
        // Each step adds a value between -0.3 and +0.3.
        lastVoltage +=  ((0.5f - radom.nextFloat())*0.6f);
    }
      for (int i = 0; i < days; i++) {
      // Casting `i` to long makes the multiplication run in long, so a large day count cannot
      // overflow int.
      long date = currentTime - 24 * 60 * 60 * 1000 * (long) i;
      lastVoltage += ((0.5f - radom.nextFloat())*0.6f);
      VoltageEntity voltageData = new VoltageEntity.Builder().voltage(lastVoltage)
          .voltageType(0)
          .time(date)
          .build();

      voltageDatas.add(voltageData);
    }
    return voltageDatas;
  }
}
