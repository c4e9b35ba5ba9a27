/*
 * Builds GET or JSON POST requests and sends them through a shared OkHttpEngine, with an optional
 * client factory. It keeps the keys of its own unfinished requests so it can cancel them or say
 * whether one is still running. Each callback is wrapped so that success, error or cancel removes
 * the key from that list.
 */
package com.nortetia.roav.network;

import com.nortetia.roav.utils.CollectionUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpRequestService {
    private OkHttpEngine mEngine;
    private OkHttpClientFactory mFactory;
    private List<String> mRequestKeys;

    public OkHttpRequestService(OkHttpEngine engine) {
        this(engine, null);
    }

    public OkHttpRequestService(OkHttpEngine engine, OkHttpClientFactory factory) {
        this.mEngine = engine;
        this.mFactory = factory;
        this.mRequestKeys = new CopyOnWriteArrayList<>();
    }

    public String sendRequest(Request request, RequestCallback callback) {
        RequestCallbackWrapper callbackWrapper = new RequestCallbackWrapper(callback);
        String requestKey = mEngine.sendRequest(mFactory, request, callbackWrapper);
        // The key is added before setRequestKey. If the call already finished, it is therefore
        // removed right after being added; swapping the two lines would leave a stale key.
        mRequestKeys.add(requestKey);
        callbackWrapper.setRequestKey(requestKey);
        return requestKey;
    }

    public String sendGetRequest(String url, RequestCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        return sendRequest(request, callback);
    }

    public String sendJsonRequest(String url, String json, RequestCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), json))
                .build();
        return sendRequest(request, callback);
    }

    public void cancelRequest(String key) {
        // The key is removed here first. The engine then calls the wrapper's onCancel, whose
        // finish removes it again without effect.
        mRequestKeys.remove(key);
        mEngine.cancelRequest(key);
    }

    public void cancelAllRequest() {
        // CopyOnWriteArrayList iterates a snapshot, so removals by cancelRequest don't disturb the
        // loop.
        CollectionUtils.forEach(mRequestKeys, key -> cancelRequest(key));
    }

    public boolean isRequestProcessing(String requestKey) {
        // True from sending until the wrapper finishes or cancelRequest is called.
        return mRequestKeys.contains(requestKey);
    }

    private class RequestCallbackWrapper implements OkHttpRequestCallback {
        private String requestKey;
        private RequestCallback callback;
        /**
         * Records a completion that arrived before the key was set, so setRequestKey can still
         * remove the key.
         */
        private boolean finished;

        public RequestCallbackWrapper(RequestCallback callback) {
            this.callback = callback;
        }

        public synchronized void setRequestKey(String requestKey) {
            this.requestKey = requestKey;
            if (finished) {
                mRequestKeys.remove(requestKey);
            }
        }

        private synchronized void finish() {
            finished = true;
            if (requestKey != null) {
                mRequestKeys.remove(requestKey);
            }
        }

        @Override
        public void onSuccess(Response response) {
            if (callback != null) {
                callback.onSuccess(response);
            }
            finish();
        }

        @Override
        public void onError(Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
            finish();
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onCancel();
            }
            finish();
        }
    }
}
