/*
 * Reports upload progress by wrapping each outgoing request body in a RoavUploadCountRequestBody
 * tied to the given ProgressListener, while requests without a body pass through untouched.
 */
package com.nortetia.roav.base.netnew.impl.okhttp;

import com.nortetia.roav.base.netnew.ProgressListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RoavUploadProgressInterceptor implements Interceptor {

    private ProgressListener progressListener;

    public RoavUploadProgressInterceptor(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request progressRequest;
        // Bodiless requests, such as GET, have nothing to count.
        if (originalRequest.body() == null) {
            progressRequest = originalRequest;
            return chain.proceed(progressRequest);
        } else {
            // Keeps the method, URL and headers, replacing only the body.
            progressRequest = originalRequest.newBuilder()
                    .method(originalRequest.method(), new RoavUploadCountRequestBody(originalRequest.body(), progressListener))
                    .build();
            return chain.proceed(progressRequest);
        }
    }
}
