package com.nortetia.roav.spectrum.ui.findcar.model;

/**
 * Posted when the parking photo is taken (true) or deleted (false).
 */
public class PhotoExistChangeVo {
    private final boolean exist;

    public PhotoExistChangeVo(boolean exist) {
        this.exist = exist;
    }
}
