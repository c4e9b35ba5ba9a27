/*
 * Catch-all mapper that wraps any URI in an ExtractorMediaSource, which detects the container
 * format from the data itself. It never returns null, so it has to be tried after the mappers that
 * check the URI.
 */
package com.nortetia.roav.player.v2;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public class ExtractorMediaSourceMapper implements MediaSourceMapper {

    private final ExtractorsFactory mExtractorsFactory;

    public ExtractorMediaSourceMapper(ExtractorsFactory extractorsFactory) {
        this.mExtractorsFactory = extractorsFactory;
    }

    @Override
    public MediaSource accept(Uri uri, DataSource.Factory factory) {
        return new ExtractorMediaSource(uri, factory, mExtractorsFactory, null, null);
    }
}
