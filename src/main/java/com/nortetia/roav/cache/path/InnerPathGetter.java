/*
 * Resolves the cache root as Cache's root directory name under the app's private files directory;
 * the directory is not created here.
 */
package com.nortetia.roav.cache.path;

import android.content.Context;

import com.nortetia.roav.cache.Cache;

import java.io.File;

/**
 * 内部存储：files 目录下的根目录
 */
public class InnerPathGetter implements IPathGetter {

    @Override
    public File rootFile(Context context) {
        return new File(context.getFilesDir(), Cache.with(context).getRootDir());
    }
}
