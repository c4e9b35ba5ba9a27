/*
 * Returns a PLSMediaSource, which fetches and resolves the playlist when prepared, when the text
 * after the last dot in the URI path is exactly "pls"; any other URI, or an empty path, gives
 * null.
 */
package com.nortetia.roav.player.v2;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public class PLSMediaSourceMapper implements MediaSourceMapper {
    @Override
    public MediaSource accept(Uri uri, DataSource.Factory dataSourceFactory) {
        String uriPath = uri.getPath();
        if (uriPath == null || uriPath.length() == 0) {
            return null;
        }
        int dot = uriPath.lastIndexOf(".");
        String ext = uriPath.substring(dot + 1);
        if (ext.equals("pls")) {
            return new PLSMediaSource(uri, dataSourceFactory);
        }
        return null;
    }
}
