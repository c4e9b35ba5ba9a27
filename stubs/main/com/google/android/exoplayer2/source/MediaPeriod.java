/* Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which no registry served: only the members this app calls; it decodes no audio (see SimpleExoPlayer). */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

/** Stand-in period: the media bytes of one URI, read through its DataSource. */
public final class MediaPeriod {
    private final DataSource dataSource;
    private final Uri uri;

    MediaPeriod(DataSource dataSource, Uri uri) {
        this.dataSource = dataSource;
        this.uri = uri;
    }

    /** Returns the length in bytes, or -1 when unknown. */
    public long open() throws IOException {
        return dataSource.open(new DataSpec(uri));
    }

    public int read(byte[] buffer) throws IOException {
        return dataSource.read(buffer, 0, buffer.length);
    }

    public void close() {
        try {
            dataSource.close();
        } catch (IOException ignored) {
            // nothing left to read
        }
    }
}
