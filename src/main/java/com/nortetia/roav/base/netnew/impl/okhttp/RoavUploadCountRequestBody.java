/*
 * Wraps an OkHttp request body so that writing it reports upload progress. writeTo reads the
 * length once and wraps the given sink in a counting forwarding sink. It lets the wrapped body
 * write through that sink, then flushes. Each writeTo call makes a fresh counter, so a repeated
 * write starts again from zero.
 */
package com.nortetia.roav.base.netnew.impl.okhttp;

import com.nortetia.roav.base.netnew.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Reports the percent of the body written so far to the listener.
 */
public class RoavUploadCountRequestBody extends RequestBody {

    private final RequestBody requestBody;
    private final ProgressListener progressListener;

    public RoavUploadCountRequestBody(RequestBody requestBody, ProgressListener progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once before any bytes move; a length of -1 (unknown) or 0 turns reporting off
        // below.
        final long length = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            long written = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // Counted only after super.write returns, so a write that throws adds nothing.
                written += byteCount;
                if (progressListener != null && length > 0) {
                    // For example, 512 of 2048 bytes gives 512 * 100 / 2048 = 25.
                    progressListener.onProgress((int) (written * 100 / length));
                }
            }
        });
        requestBody.writeTo(counting);
        // Without this flush, bytes still held in the counting buffer would never reach the real
        // sink.
        counting.flush();
    }
}
