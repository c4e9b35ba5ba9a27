/*
 * Lazily creates one shared OkHttpEngine that account requests reuse.
 */
package com.qc.app.common.net;

import com.nortetia.roav.network.DefaultOkHttpEngine;
import com.nortetia.roav.network.OkHttpEngine;

/**
 * 账号请求共用的 OkHttpEngine（DefaultOkHttpEngine：30 秒超时）。
 */
public class AccountHttpEngine {

    private static OkHttpEngine instance;

    public static synchronized OkHttpEngine getInstance() {
        // synchronized makes the null check and the creation atomic, so concurrent first calls
        // still get a single instance.
        if (instance == null) {
            instance = DefaultOkHttpEngine.create();
        }
        return instance;
    }
}
