/*
 * Returns an HlsMediaSource when the text after the last dot in the URI path is exactly "m3u" or
 * "m3u8"; an empty path or any other ending gives null so the next mapper is tried.
 */
package com.nortetia.roav.player.v2;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public class HLSMediaSourceMapper implements MediaSourceMapper {
    @Override
    public MediaSource accept(Uri uri, DataSource.Factory dataSourceFactory) {
        String uriPath = uri.getPath();
        if (uriPath == null || uriPath.length() == 0) {
            return null;
        }

        int dot = uriPath.lastIndexOf(".");
        // Without a dot, lastIndexOf gives -1 and ext is the whole path; the match is
        // case-sensitive, so "M3U8" is not claimed.
        String ext = uriPath.substring(dot + 1);
        if (ext.equals("m3u") || ext.equals("m3u8")) {
            return new HlsMediaSource(uri, dataSourceFactory, null, null);
        }
        return null;
    }
}
