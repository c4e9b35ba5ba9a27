/* Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which no registry served: only the members this app calls; it decodes no audio (see SimpleExoPlayer). */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.Allocator;

import java.io.IOException;

public interface MediaSource {

    interface Listener {
        void onSourceInfoRefreshed(Timeline timeline, Object manifest);
    }

    final class MediaPeriodId {
        public MediaPeriodId(int periodIndex) {
        }
    }

    void prepareSource(ExoPlayer player, boolean isTopLevelSource, Listener listener);

    void maybeThrowSourceInfoRefreshError() throws IOException;

    MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator);

    void releasePeriod(MediaPeriod mediaPeriod);

    void releaseSource();
}
