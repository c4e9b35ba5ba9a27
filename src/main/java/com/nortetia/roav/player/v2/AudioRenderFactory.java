/*
 * Builds ExoPlayer's default renderers for the given context, leaving DefaultRenderersFactory's
 * choices as they are.
 */
package com.nortetia.roav.player.v2;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;

/**
 * Renderers for audio playback.
 */
public class AudioRenderFactory extends DefaultRenderersFactory {

    public AudioRenderFactory(Context context) {
        super(context);
    }
}
