/*
 * Engine-level outcome hooks. onSuccess receives the open response to read.
 */
package com.nortetia.roav.network;

import okhttp3.Response;

public interface OkHttpRequestCallback {
    void onSuccess(Response response);

    void onError(Exception e);

    void onCancel();
}
