/*
 * Turns a URI into a MediaSource; an implementation returns null to decline so the caller tries
 * the next one.
 */
package com.nortetia.roav.player.v2;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public interface MediaSourceMapper {

    MediaSource accept(Uri uri, DataSource.Factory factory);
}
