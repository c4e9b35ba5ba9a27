/*
 * Uses the same root name as the inner getter, but under the app-specific external files
 * directory; if that directory is null, the File is just the relative root name.
 */
package com.nortetia.roav.cache.path;

import android.content.Context;

import com.nortetia.roav.cache.Cache;

import java.io.File;

/**
 * sd 卡：应用外部 files 目录下的根目录
 */
public class SdCardPathGetter implements IPathGetter {

    @Override
    public File rootFile(Context context) {
        return new File(context.getExternalFilesDir(null), Cache.with(context).getRootDir());
    }
}
