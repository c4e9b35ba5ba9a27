/*
 * Turns the transport's raw OkHttp callbacks into three hooks for account calls, all run on the
 * main thread. A raw response is read to a string and closed, then sorted by status. A 2xx status
 * becomes an AccountResponse, a 4xx is parsed as a JSON ResponseError, and any other status
 * becomes a generic server error. Cancellation becomes onCancel, and a transport failure becomes a
 * ResponseError with a negative status. Subclasses override only the non-final hooks.
 */
package com.qc.app.common.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.qc.app.common.R;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.network.RequestCallback;

import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.Response;

public abstract class AccountRequestCallback extends RequestCallback {

    private static final Gson GSON = new Gson();
    /**
     * Bound to the main looper, so every hook runs on the UI thread whatever thread delivered the
     * network callback.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public void onSuccess(final AccountResponse body) {
    }

    public void onError(ResponseError error) {
    }

    public void onCancel(final String msg) {
    }

    @Override
    public final void onSuccess(final Response response) {
        super.onSuccess(response);
        final String jsonString;
        try {
            try {
                // The body can be read only once; the finally block closes the response on both
                // the success path and the IO-failure path.
                jsonString = response.body().string();
            } catch (final IOException e) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        AccountRequestCallback.this.onError(new ResponseError(response.code(), ResponseError.CODE_IO, e.getMessage()));
                    }
                });
                return;
            }
        } finally {
            response.close();
        }
        final int code = response.code();
        // Any status outside 2xx and 4xx, such as 304 or 503, falls to the last branch and reports
        // CODE_SERVER_ERROR.
        if (code >= 200 && code <300) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    AccountRequestCallback.this.onSuccess(new AccountResponse(GSON, code, jsonString));
                }
            });
        } else if (code >= 400 && code<500) {
            ResponseError responseErrorBodyTemp = null;
            try {
                JsonElement tree = GSON.fromJson(jsonString, JsonElement.class);
                // Adds the status when the body lacks it, so a 401 body
                // {"err_code":"x","error":"y"} becomes a ResponseError with http_code 401. A JSON
                // array gets no status and fails to map to ResponseError. It then ends up as
                // CODE_PARSE below.
                if (tree != null && tree.isJsonObject() && !tree.getAsJsonObject().has("http_code")) {
                    tree.getAsJsonObject().addProperty("http_code", code);
                }
                responseErrorBodyTemp = GSON.fromJson(tree, ResponseError.class);
            } catch (Exception e) {
                // do nothing
            }
            final ResponseError responseErrorBody = responseErrorBodyTemp;
            // Null when parsing threw or the body was empty, so the caller still gets an error
            // that carries the real status.
            if (responseErrorBody == null) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        AccountRequestCallback.this.onError(new ResponseError(code, ResponseError.CODE_PARSE, "unknown response format"));
                    }
                });
            } else {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        AccountRequestCallback.this.onError(responseErrorBody);
                    }
                });
            }
        } else {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    AccountRequestCallback.this.onError(new ResponseError(code, ResponseError.CODE_SERVER_ERROR, "server internal error"));
                }
            });
        }
    }

    @Override
    public final void onCancel() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                AccountRequestCallback.this.onCancel("request cancelled");
            }
        });
    }

    @Override
    public final void onError(final Throwable throwable) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // -1 marks a transport failure with no HTTP status. -2 marks an unknown host, and
                // its message is replaced by a localized network-unavailable string.
                int httpCode = -1;
                String errorMessage = throwable.getMessage();
                if (throwable instanceof UnknownHostException) {
                    httpCode = -2;
                    errorMessage = ContextUtils.getInstance().getContext().getString(R.string.network_not_available);
                }
                AccountRequestCallback.this.onError(new ResponseError(httpCode, ResponseError.CODE_REQUEST, errorMessage));
            }
        });
    }

    private void runOnUIThread(Runnable runnable) {
        HANDLER.post(runnable);
    }

}
