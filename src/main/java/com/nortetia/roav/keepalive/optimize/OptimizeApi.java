/*
 * Each constant lazily builds its list of optimizers and caches it. Building first checks the SDK
 * range and the optional Build.MODEL match, then adds each candidate whose canOptimize passes.
 * getWebPath formats the guide page path that the optimizers expose.
 */
package com.nortetia.roav.keepalive.optimize;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public enum OptimizeApi {
	SAMSUNG(21, 27, null),
	MIUI(21, 27, null);

	private final String TAG = getClass().getSimpleName();

	private int minVersion;
	private int maxVersion;
	private String model;
	private List<ICompatOptimizer> mCacheOptimizer;

	OptimizeApi(int minVersion, int maxVersion, String model) {
		this.minVersion = minVersion;
		this.maxVersion = maxVersion;
		this.model = model;
	}

	public List<ICompatOptimizer> getOptimizers(Context context) {
		// A null result, from an out-of-range SDK, is not cached, so creation runs again on every
		// call. The first context passed is kept by MiUiOptimizer.
		if (mCacheOptimizer == null) {
			mCacheOptimizer = createOptimizers(context);
		}
		return mCacheOptimizer;
	}

	private List<ICompatOptimizer> createOptimizers(Context context) {
		// Both constants use 21..27 with a null model, so on SDK 28 this returns null instead of
		// an empty list.
		if (Build.VERSION.SDK_INT >= minVersion && Build.VERSION.SDK_INT <= maxVersion && (model == null || model.equals(Build.MODEL))) {
			List<ICompatOptimizer> optimizers = new ArrayList<>();
			switch (this) {
				case SAMSUNG:
					Log.d(TAG, "SamsungOptimizer");
					if (SamsungOptimizer.canOptimize(context)) {
						optimizers.add(new SamsungOptimizer());
					}
					break;
				case MIUI:
					if (MiUiOptimizer.canOptimize(context)) {
						Log.d(TAG, "MiUiOptimizer");
						optimizers.add(new MiUiOptimizer(context));
					}
					if (MiUiOptimizer2.canOptimize(context)) {
						Log.d(TAG, "MiUiOptimizer2");
						optimizers.add(new MiUiOptimizer2());
					}
					break;
			}
			return optimizers;
		}
		return null;
	}

	static String getWebPath(String model) {
		// For example, "miui" gives "/miui/guide.html".
		return String.format("/%s/guide.html", model);
	}
}
