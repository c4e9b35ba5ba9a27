/*
 * Keeps two shared OkHttp clients, one for tasks with threadCount 1 and one for all others. Each
 * is paired with the parameters it was last built for. getClient() turns the task into a
 * RoavOkhttpClientParam, stores it as the new last value and asks getOkhttpClient() for a client.
 * An equal param reuses the cached client; otherwise a new client is derived from the cached one's
 * configuration. The four static fields are only read and replaced inside synchronized static
 * methods.
 */
package com.nortetia.roav.base.netnew.impl.okhttp;

import android.text.TextUtils;

import com.dortevex.base.infra.log.Log;
import com.nortetia.roav.base.netnew.NetworkTask;
import com.nortetia.roav.base.netnew.thread.ThreadManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class RoavOkhttpClient {

    private static final String TAG = RoavOkhttpClient.class.getSimpleName();

    private static RoavOkhttpClientParam singleThreadParam;

    private static OkHttpClient singleThreadClient;

    private static RoavOkhttpClientParam multipleThreadParam;

    private static OkHttpClient multipleThreadClient;

    /**
     * Only closes the response caches of both clients when they exist; the clients and their
     * params stay in place.
     */
    public static synchronized void clearTasks() {
        Log.d(TAG, "clear tasks");

        Cache singleCache = singleThreadClient == null ? null : singleThreadClient.cache();
        if (singleCache != null) {
            try {
                singleCache.close();
            } catch (IOException e) {
                Log.e(TAG, "close single thread client exception!", e);
            }
        }

        Cache multipleCache = multipleThreadClient == null ? null : multipleThreadClient.cache();
        if (multipleCache != null) {
            try {
                multipleCache.close();
            } catch (IOException e) {
                Log.e(TAG, "close multiple thread client exception!", e);
            }
        }
    }

    public static synchronized OkHttpClient getClient(NetworkTask networkTask) {
        Log.d(TAG, "getClient: threadCount=" + networkTask.threadCount);
        OkHttpClient client;

        // Only a count of exactly 1 selects the single-thread client. A count of 3, 0 or any other
        // value shares the multiple-thread one, whose stored params then switch between counts.
        if (networkTask.threadCount == NetworkTask.DEFAULT_THREAD_SINGLE) {
            RoavOkhttpClientParam oldParam = singleThreadParam;
            RoavOkhttpClientParam currentParam = RoavOkhttpClientParam.networkTask2clientParam(networkTask);
            // Stored before building, so the next getClient() compares against this task's
            // settings whether or not a new client results.
            singleThreadParam = currentParam;

            singleThreadClient = getOkhttpClient(singleThreadClient, oldParam, currentParam);
            client = singleThreadClient;
        } else {
            RoavOkhttpClientParam oldParam = multipleThreadParam;
            RoavOkhttpClientParam currentParam = RoavOkhttpClientParam.networkTask2clientParam(networkTask);
            multipleThreadParam = currentParam;

            multipleThreadClient = getOkhttpClient(multipleThreadClient, oldParam, currentParam);
            client = multipleThreadClient;
        }
        return client;
    }

    private static OkHttpClient getOkhttpClient(OkHttpClient client, RoavOkhttpClientParam oldParam,
                                                final RoavOkhttpClientParam currentParam) {
        // A null oldParam means this slot is used for the first time, so a client is always built.
        if (oldParam != null && currentParam.equals(oldParam)) {

            Log.d(TAG, "get old OkHttpClient, prevParam=" + oldParam + ", currParam=" + currentParam);

        } else {
            Log.d(TAG, "get new OkHttpClient, prevParam=" + oldParam
                    + ", currParam=" + currentParam);

            if (client == null) {
                client = new OkHttpClient();
            }

            // newBuilder() copies the cached client's setup, so a dispatcher or socket factory set
            // earlier stays unless replaced below. A task with a null socketFactory keeps the
            // previous one.
            OkHttpClient.Builder builder = client.newBuilder();

            // A timeOutSec of 0, the builder default, means no timeout in OkHttp.
            builder.writeTimeout(currentParam.timeOutSec, TimeUnit.SECONDS)
                    .readTimeout(currentParam.timeOutSec, TimeUnit.SECONDS)
                    .connectTimeout(currentParam.timeOutSec, TimeUnit.SECONDS);

            // On the first build oldThreadCount is 0, so a dispatcher is made for any nonzero
            // count. After that, only a change such as 1 to 3 replaces it.
            int oldThreadCount = oldParam == null ? 0 : oldParam.threadCount;
            if (oldThreadCount != currentParam.threadCount) {
                builder.dispatcher(new Dispatcher(ThreadManager.getThreadPoll(currentParam.threadCount)));
            }

            // add socket factory
            if (currentParam.socketFactory != null) {
                builder.socketFactory(currentParam.socketFactory);
            }
            // Drops network interceptors copied from the previous build, so an earlier task's
            // progress hooks are not carried over.
            List<Interceptor> interceptors = builder.networkInterceptors();
            if (interceptors != null && interceptors.size() > 0) {
                interceptors.clear();
            }
            if (currentParam.type == NetworkTask.NetType.Upload &&
                    currentParam.progressListener != null) {
                builder.networkInterceptors().add(
                    new RoavUploadProgressInterceptor(currentParam.progressListener));
            }

            if (currentParam.type == NetworkTask.NetType.Download &&
                    TextUtils.isEmpty(currentParam.localPath)) {
                // Added for downloads with a null or empty localPath whether or not a listener is
                // set. The listener, possibly null, is handed to the wrapping body, through which
                // the response body is then read.
                builder.networkInterceptors().add(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response originalResponse = chain.proceed(chain.request());
                        return originalResponse.newBuilder()
                            .body(new RoavOkhttpProgressResponseBody(originalResponse.body(),
                                currentParam.progressListener))
                            .build();
                    }
                });
            }

            client = builder.build();
        }
        return client;
    }
}
