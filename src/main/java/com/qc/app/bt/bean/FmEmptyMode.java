/*
 * Mutable holder for one flag that says whether search is supported. The constructor sets it, and
 * the setter can change it afterwards.
 */
package com.qc.app.bt.bean;

public class FmEmptyMode {
    private boolean isSupportSearch;

    public FmEmptyMode(boolean search) {
        isSupportSearch = search;
    }

    public boolean isSupportSearch() {
        return isSupportSearch;
    }

    public void setSupportSearch(boolean supportSearch) {
        isSupportSearch = supportSearch;
    }

}
