/*
 * Declares how a cache root directory is chosen for a given context.
 */
package com.nortetia.roav.cache.path;

import android.content.Context;

import java.io.File;

/**
 * 缓存根目录
 */
public interface IPathGetter {

    File rootFile(Context context);
}
