/* Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which no registry served: only the members this app calls; it decodes no audio (see SimpleExoPlayer). */
package com.google.android.exoplayer2;

/** Stand-in renderer: takes the media bytes in order and returns how long they play, in ms. */
public interface Renderer {
    long render(byte[] data, int length) throws InterruptedException;
}
