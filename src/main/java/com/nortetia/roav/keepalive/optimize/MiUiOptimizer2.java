package com.nortetia.roav.keepalive.optimize;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the MIUI security center's autostart list, where the app may be allowed to start itself.
 */
class MiUiOptimizer2 extends BaseActivityDirectOptimizer {

	private static final ComponentName AUTO_START_ACTIVITY = new ComponentName("com.miui.securitycenter",
			"com.miui.permcenter.autostart.AutoStartManagementActivity");

	static boolean canOptimize(Context context) {
		return context.getPackageManager().resolveActivity(new Intent().setComponent(AUTO_START_ACTIVITY), 0) != null;
	}

	@Override
	String model() {
		return "miui_autostart";
	}

	@Override
	Intent getIntent() {
		return new Intent().setComponent(AUTO_START_ACTIVITY);
	}
}
