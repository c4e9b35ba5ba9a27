/*
 * Opens the activity for the miui.intent.action.HIDDEN_APPS_CONFIG_ACTIVITY action and passes this
 * app's package name and label as extras. canOptimize decides availability by calling
 * AppUtils.activityActionExported with that action.
 */
package com.nortetia.roav.keepalive.optimize;

import android.content.Context;
import android.content.Intent;

import com.nortetia.roav.utils.system.AppUtils;

class MiUiOptimizer extends BaseActivityDirectOptimizer {

	private static final String ACTION_HIDDEN_APPS_CONFIG_ACTIVITY = "miui.intent.action.HIDDEN_APPS_CONFIG_ACTIVITY";
	private static final String EXTRA_PACKAGE_NAME = "package_name";
	private static final String EXTRA_PACKAGE_LABEL = "package_label";

	/**
	 * Kept because getIntent runs later than construction and reads the package name and app name
	 * from this context.
	 */
	private Context mContext;

	MiUiOptimizer(Context context) {
		mContext = context;
	}

	static boolean canOptimize(Context context) {
		return AppUtils.activityActionExported(context, ACTION_HIDDEN_APPS_CONFIG_ACTIVITY);
	}

	@Override
	String model() {
		return "miui";
	}

	@Override
	Intent getIntent() {
		Intent intent = new Intent(ACTION_HIDDEN_APPS_CONFIG_ACTIVITY);
		intent.putExtra(EXTRA_PACKAGE_NAME, mContext.getPackageName());
		intent.putExtra(EXTRA_PACKAGE_LABEL, AppUtils.getAppName(mContext));
		return intent;
	}
}
