package com.zenvaria.app.roav.fmplayer_f3.bean;

/**
 * Event: the parking photo was taken (true) or deleted (false).
 */
public class PhotoExistChangeVo {

    private final boolean exist;

    public PhotoExistChangeVo(boolean exist) {
        this.exist = exist;
    }

    public boolean isExist() {
        return exist;
    }
}
