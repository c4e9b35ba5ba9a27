/*
 * A MediaSource that first downloads a PLS playlist and then plays its first http entry through a
 * nested HLS or extractor source. prepareSource starts a Loader that parses the playlist with
 * PLSParseUtils. onLoadCompleted chooses the inner source by the entry's path ending, prepares it
 * and forwards its timeline updates to the listener given in prepareSource. Until then mediaSource
 * is null, so createPeriod and releasePeriod rely on the player asking for periods only after a
 * timeline has been reported.
 */
package com.nortetia.roav.player.v2;

import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.Loader;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.nortetia.roav.player.util.PLSParseUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PLSMediaSource implements MediaSource, Loader.Callback<ParsingLoadable<List<String>>> {

    private final Uri manifestUri;
    private final DataSource.Factory dataSourceFactory;

    private ExoPlayer player;
    private Listener sourceListener;
    private Loader initialPlaylistLoader;
    /**
     * Inner source chosen from the playlist; null until the playlist load completes.
     */
    private MediaSource mediaSource;

    public PLSMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory) {
        this.manifestUri = manifestUri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public void prepareSource(ExoPlayer player, boolean isTopLevelSource, Listener listener) {
        this.player = player;
        this.sourceListener = listener;

        this.initialPlaylistLoader = new Loader("PLSMediaSource:MasterPlaylist");

        // An empty or missing list is turned into an IOException, so the Loader reports it through
        // onLoadError instead of onLoadCompleted.
        ParsingLoadable<List<String>> loadable = new ParsingLoadable<>(dataSourceFactory.createDataSource(), manifestUri, 4, (Uri uri, InputStream inputStream) -> {
            List<String> result = PLSParseUtils.parsePLS(inputStream);
            if (result == null || result.isEmpty()) {
                throw new IOException("No url found in pls file");
            }
            return result;
        });

        // The third argument is the Loader's minimum retry count; the result or error comes back
        // through this object's Loader callbacks.
        initialPlaylistLoader.startLoading(loadable, this, 1);
    }

    /**
     * Playlist load errors are raised first, then errors from the inner source once it exists.
     */
    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        initialPlaylistLoader.maybeThrowError();
        if (mediaSource != null) {
            mediaSource.maybeThrowSourceInfoRefreshError();
        }
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId mediaPeriodId, Allocator allocator) {
        return mediaSource.createPeriod(mediaPeriodId, allocator);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        mediaSource.releasePeriod(mediaPeriod);
    }

    /**
     * Either part may be absent: the loader if prepare never ran, the inner source if the playlist
     * never finished loading.
     */
    @Override
    public void releaseSource() {
        if (initialPlaylistLoader != null) {
            initialPlaylistLoader.release();
        }
        if (mediaSource != null) {
            mediaSource.releaseSource();
        }
    }

    @Override
    public void onLoadCompleted(ParsingLoadable<List<String>> loadable, long elapsedRealtimeMs, long loadDurationMs) {
        List<String> list = loadable.getResult();
        // Only the first URL is used; the parse step already turned an empty list into an error.
        String url = list.get(0);
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        // A case-sensitive suffix test, so "/radio.m3u8" goes to HlsMediaSource while "/radio.mp3"
        // goes to ExtractorMediaSource.
        if (path.endsWith("m3u") || path.endsWith("m3u8")) {
            mediaSource = new HlsMediaSource(uri, dataSourceFactory, null, null);
        } else {
            mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(), null, null);
        }

        mediaSource.prepareSource(player, false, (Timeline timeline, Object manifest) -> sourceListener.onSourceInfoRefreshed(timeline, manifest));
    }

    @Override
    public void onLoadCanceled(ParsingLoadable<List<String>> loadable, long elapsedRealtimeMs, long loadDurationMs, boolean released) {

    }

    @Override
    public int onLoadError(ParsingLoadable<List<String>> loadable, long elapsedRealtimeMs, long loadDurationMs, IOException error) {
        // A ParserException stops loading with a fatal error; any other IOException is retried by
        // the Loader.
        boolean isFatal = error instanceof ParserException;
        return isFatal ? Loader.DONT_RETRY_FATAL : Loader.RETRY;
    }
}
