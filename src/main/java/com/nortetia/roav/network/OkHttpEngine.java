/*
 * Wraps one OkHttpClient and sends asynchronous calls, each under a random UUID key. It tracks
 * each call and its callback by key until the call completes or is cancelled. It can also tear
 * down all calls and pooled connections. Public methods are synchronized, but OkHttp's callbacks
 * remove entries on dispatcher threads without the lock, hence the concurrent maps.
 */
package com.nortetia.roav.network;

import com.nortetia.roav.utils.CollectionUtils;
import com.nortetia.roav.utils.ui.UIKit;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class OkHttpEngine {
    private OkHttpClient mClient;
    private Map<String, Call> mCurrentCalls;
    private Map<String, OkHttpRequestCallback> mCallbacks;

    public OkHttpEngine(OkHttpClientFactory factory) {
        mCurrentCalls = new ConcurrentHashMap<>();
        mCallbacks = new ConcurrentHashMap<>();
        mClient = factory.create(new OkHttpClient.Builder());
    }

    public synchronized String sendRequest(Request request, OkHttpRequestCallback callback) {
        return sendRequest(null, request, callback);
    }

    public synchronized String sendRequest(OkHttpClientFactory factory, Request request, OkHttpRequestCallback callback) {
        OkHttpClient client;
        if (factory == null) {
            client = mClient;
        } else {
            // newBuilder shares mClient's dispatcher and connection pool. Per-request overrides
            // such as a longer timeout therefore create no new pools, and closeAll reaches these
            // calls too.
            client = factory.create(mClient.newBuilder());
        }
        final String key = UUID.randomUUID().toString();
        Call call = client.newCall(request);
        mCurrentCalls.put(key, call);
        mCallbacks.put(key, callback);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The callback runs before the entries are removed, so the key still counts as
                // current inside onError and onSuccess.
                callback.onError(e);
                mCurrentCalls.remove(key);
                mCallbacks.remove(key);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The engine hands the open response to the callback and does not close it itself.
                callback.onSuccess(response);
                mCurrentCalls.remove(key);
                mCallbacks.remove(key);
            }
        });
        return key;
    }

    public synchronized void cancelRequest(String key) {
        // Keys that are unknown or already completed are ignored, so a finished request gets no
        // onCancel.
        if (key != null && mCurrentCalls.containsKey(key)) {
            Call call = mCurrentCalls.remove(key);
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
            OkHttpRequestCallback callback = mCallbacks.remove(key);
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    public synchronized void cancelAllRequest() {
        // ConcurrentHashMap's key set iterates weakly consistently, so cancelRequest can remove
        // keys during the loop. Re-entering the lock on the same thread is allowed.
        CollectionUtils.forEach(mCallbacks.keySet(), key -> cancelRequest(key));
    }

    public synchronized void closeAll() {
        // When UIKit.isInUIThread reports the UI thread, the teardown runs on a new thread
        // instead.
        if (!UIKit.isInUIThread()) {
            forceClose();
        } else {
            new Thread(() -> forceClose()).start();
        }
    }

    private void forceClose() {
        // Cancelling all in-flight calls makes OkHttp report onFailure for them, which removes
        // their map entries.
        mClient.dispatcher().cancelAll();
        mClient.connectionPool().evictAll();
    }

}
