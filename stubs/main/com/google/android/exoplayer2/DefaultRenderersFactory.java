/* Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which no registry served: only the members this app calls; it decodes no audio (see SimpleExoPlayer). */
package com.google.android.exoplayer2;

import android.content.Context;

/** One plain audio renderer: it outputs no sound and paces the bytes at a nominal 128 kbit/s. */
public class DefaultRenderersFactory implements RenderersFactory {

    static final int BYTES_PER_SECOND = 16000;

    public DefaultRenderersFactory(Context context) {
    }

    @Override
    public Renderer[] createRenderers() {
        return new Renderer[]{(data, length) -> {
            long ms = length * 1000L / BYTES_PER_SECOND;
            Thread.sleep(ms);
            return ms;
        }};
    }
}
