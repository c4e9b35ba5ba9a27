package com.zenvaria.app.roav.fmplayer_f3.listener;

import com.zenvaria.app.roav.fmplayer_f3.bean.UpdateInfo;

/**
 * An {@link OnUpdateListener} that does nothing, so a caller overrides only the callbacks it
 * needs.
 */
public class UpdateListenerImp implements OnUpdateListener {

    @Override
    public void onStartCheck() {
    }

    @Override
    public void onFinishCheck(UpdateInfo info) {
    }

    @Override
    public void onStartDownload() {
    }

    @Override
    public void onDownloading(int percent) {
    }

    @Override
    public void onFinishDownload() {
    }

    @Override
    public void onDownloadError() {
    }

    @Override
    public void onRemainingTime(String s) {
    }
}
