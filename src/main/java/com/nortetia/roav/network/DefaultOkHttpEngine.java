/*
 * Engine whose client uses a 30-second connect, read and write timeout. The constructor is
 * private, so create() is the only way to get one.
 */
package com.nortetia.roav.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class DefaultOkHttpEngine extends OkHttpEngine {

    private static final int TIME_OUT_IN_SECONDS = 30;

    private DefaultOkHttpEngine(OkHttpClientFactory factory) {
        super(factory);
    }

    public static DefaultOkHttpEngine create() {
        // This lambda is the OkHttpClientFactory that OkHttpEngine calls once, with a fresh
        // builder, to make its shared client.
        return new DefaultOkHttpEngine(builder -> builder
                .connectTimeout(TIME_OUT_IN_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT_IN_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT_IN_SECONDS, TimeUnit.SECONDS)
                .build());
    }
}
