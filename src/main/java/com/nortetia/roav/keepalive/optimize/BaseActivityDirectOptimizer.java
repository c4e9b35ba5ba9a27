/*
 * Starts a settings screen from the intent a subclass builds. It turns the subclass's model string
 * into a guide page path through OptimizeApi.getWebPath.
 */
package com.nortetia.roav.keepalive.optimize;

import android.content.Context;
import android.content.Intent;

public abstract class BaseActivityDirectOptimizer implements ICompatOptimizer {

	@Override
	public void optimize(Context context) {
		try {
			Intent intent = getIntent();
			// The flag is needed because the context passed in may not be an Activity. Any launch
			// failure is swallowed.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception ignore) {

		}
	}

	@Override
	public String webPath() {
		return OptimizeApi.getWebPath(model());
	}

	abstract String model();

	abstract Intent getIntent();
}
