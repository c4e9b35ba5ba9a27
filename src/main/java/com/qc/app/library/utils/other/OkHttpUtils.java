/*
 * Sends HTTP requests through one shared OkHttp client. getAsyn blocks the calling thread until
 * the response arrives, so it must run off the main thread, and the caller must close the
 * response. postAsyn enqueues the call and hops back to the main looper through MAIN_HANDLER for
 * both success and failure.
 */
package com.qc.app.library.utils.other;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * OkHttp 2 请求：getAsyn 在调用线程上同步返回 Response（在后台线程调用）；
 * postAsyn 异步发送，结果在主线程回调。
 */
public class OkHttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Bound to the main looper so that callbacks posted from OkHttp's worker threads run on the UI
     * thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static Response getAsyn(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        return CLIENT.newCall(request).execute();
    }

    public static void postAsyn(String url, final ResultCallback<String> callback, RequestBody body) {
        final Request request = new Request.Builder().url(url).post(body).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request failed, final IOException e) {
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(failed, e);
                    }
                });
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A non-2xx status closes the unread body and becomes an IOException, so it
                    // reaches onError by the same path as network failures; for example, a 404
                    // arrives as "HTTP 404".
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read on OkHttp's thread, and only the finished string is posted.
                    final String result = response.body().string();
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                } catch (IOException e) {
                    onFailure(request, e);
                }
            }
        });
    }

    public static abstract class ResultCallback<T> {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
