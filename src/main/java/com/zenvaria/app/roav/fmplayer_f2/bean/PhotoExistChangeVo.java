package com.zenvaria.app.roav.fmplayer_f2.bean;

/**
 * EventBus event: the parking photo was taken (true) or deleted (false).
 */
public class PhotoExistChangeVo {

    private boolean exist;

    public PhotoExistChangeVo(boolean exist) {
        this.exist = exist;
    }

    public boolean isExist() {
        return exist;
    }
}
