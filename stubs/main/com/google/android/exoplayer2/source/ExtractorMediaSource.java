/* Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which no registry served: only the members this app calls; it decodes no audio (see SimpleExoPlayer). */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;

/** A single media file: its period reads the URI's bytes. */
public class ExtractorMediaSource implements MediaSource {

    public interface EventListener {
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public void prepareSource(ExoPlayer player, boolean isTopLevelSource, Listener listener) {
        listener.onSourceInfoRefreshed(new Timeline(), null);
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() {
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator) {
        return new MediaPeriod(dataSourceFactory.createDataSource(), uri);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        mediaPeriod.close();
    }

    @Override
    public void releaseSource() {
    }
}
