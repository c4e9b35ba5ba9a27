/*
 * Wraps an OkHttp response body so that reading it reports download progress. Content type and
 * length pass straight through to the wrapped body. source() returns one buffered source over a
 * forwarding source that adds up the bytes of each read. After every read it sends a whole-number
 * percentage to the listener, if a listener is set and the length is known.
 */
package com.nortetia.roav.base.netnew.impl.okhttp;

import com.nortetia.roav.base.netnew.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reports the percent of the body read so far to the listener.
 */
public class RoavOkhttpProgressResponseBody extends ResponseBody {

    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    /**
     * Built on the first source() call and then reused, so the running byte count covers the whole
     * body.
     */
    private BufferedSource bufferedSource;

    public RoavOkhttpProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                long totalRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // A read returns -1 at end of stream; it adds zero, so the total never goes
                    // down.
                    totalRead += read == -1 ? 0 : read;
                    // contentLength is -1 when unknown and 0 for an empty body; both skip
                    // reporting, which also avoids dividing by zero.
                    if (progressListener != null && contentLength() > 0) {
                        // Multiplies before dividing to keep integer precision: 2500 of 10000
                        // bytes gives 2500 * 100 / 10000 = 25.
                        progressListener.onProgress((int) (totalRead * 100 / contentLength()));
                    }
                    return read;
                }
            });
        }
        return bufferedSource;
    }
}
