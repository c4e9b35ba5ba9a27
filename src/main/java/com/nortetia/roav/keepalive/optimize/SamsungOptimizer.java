package com.nortetia.roav.keepalive.optimize;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Opens Samsung's battery screen of the device care app, where the app can be kept out of sleep.
 */
class SamsungOptimizer extends BaseActivityDirectOptimizer {

	private static final ComponentName BATTERY_ACTIVITY = new ComponentName("com.samsung.android.lool",
			"com.samsung.android.sm.ui.battery.BatteryActivity");

	static boolean canOptimize(Context context) {
		return context.getPackageManager().resolveActivity(new Intent().setComponent(BATTERY_ACTIVITY), 0) != null;
	}

	@Override
	String model() {
		return "samsung";
	}

	@Override
	Intent getIntent() {
		return new Intent().setComponent(BATTERY_ACTIVITY);
	}
}
