package com.nortetia.roav.base.netnew;

/**
 * Upload or download progress in percent.
 */
public interface ProgressListener {
    void onProgress(int percent);
}
