/* Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which no registry served: only the members this app calls; it decodes no audio (see SimpleExoPlayer). */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Plays a MediaSource by reading its bytes on a playback thread and handing them to the
 * renderers, which pace them in time: IDLE -> BUFFERING -> READY -> ENDED, with the listeners told
 * on the thread that made the player. Duration and position follow the renderers' nominal rate.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Renderer[] renderers;
    private final Handler eventHandler;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Object lock = new Object();
    private volatile boolean playWhenReady;
    private volatile int state = STATE_IDLE;
    /**
     * Unknown duration is -1 here, while ExoPlayer reports C.TIME_UNSET.
     */
    private volatile long durationMs = -1;
    private volatile long positionMs;
    private long startPositionMs;
    private int generation;
    private Thread playback;

    SimpleExoPlayer(RenderersFactory renderersFactory) {
        renderers = renderersFactory.createRenderers();
        eventHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    public void setAudioStreamType(int streamType) {
    }

    /**
     * Volume is ignored in this stub, unlike ExoPlayer, which applies it to its audio renderers.
     */
    public void setVolume(float volume) {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners are told of the state on every call, even when the flag does not change, unlike
     * ExoPlayer, which notifies them only when the flag changes.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        synchronized (lock) {
            this.playWhenReady = playWhenReady;
            lock.notifyAll();
            post(state);
        }
    }

    public void prepare(final MediaSource source) {
        final int run;
        synchronized (lock) {
            run = stopLocked();
            positionMs = 0;
            durationMs = -1;
            setState(run, STATE_BUFFERING);
        }
        source.prepareSource(this, true, (timeline, manifest) -> startPlayback(run, source));
    }

    /**
     * The position is only stored, for the next playback thread to skip up to; unlike ExoPlayer, a
     * running playback does not jump, and a later prepare keeps this offset.
     */
    public void seekTo(long positionMs) {
        startPositionMs = positionMs;
    }

    public void stop() {
        synchronized (lock) {
            stopLocked();
            setState(generation, STATE_IDLE);
        }
    }

    public void release() {
        stop();
        listeners.clear();
    }

    public int getPlaybackState() {
        return state;
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        return positionMs;
    }

    /**
     * Buffered position equals the play position here, whereas ExoPlayer reports how far loading
     * has got ahead of playback.
     */
    public long getBufferedPosition() {
        return positionMs;
    }

    private int stopLocked() {
        generation++;
        if (playback != null) {
            playback.interrupt();
            playback = null;
        }
        return generation;
    }

    private void startPlayback(final int run, final MediaSource source) {
        synchronized (lock) {
            if (run != generation) {
                return;
            }
            playback = new Thread(() -> play(run, source.createPeriod(new MediaSource.MediaPeriodId(0), null)),
                    "ExoPlayer:Playback");
            playback.start();
        }
    }

    private void play(int run, MediaPeriod period) {
        try {
            long length = period.open();
            if (length > 0) {
                durationMs = length * 1000 / DefaultRenderersFactory.BYTES_PER_SECOND;
            }
            long skip = startPositionMs * DefaultRenderersFactory.BYTES_PER_SECOND / 1000;
            byte[] buffer = new byte[4096];
            boolean ready = false;
            int read;
            while ((read = period.read(buffer)) != -1) {
                if (skip > 0) {
                    skip -= read;
                    continue;
                }
                synchronized (lock) {
                    if (run != generation) {
                        return;
                    }
                    if (!ready) {
                        ready = true;
                        setState(run, STATE_READY);
                    }
                    while (!playWhenReady) {
                        lock.wait();
                        if (run != generation) {
                            return;
                        }
                    }
                }
                for (Renderer renderer : renderers) {
                    positionMs += renderer.render(buffer, read);
                }
            }
            synchronized (lock) {
                if (run == generation) {
                    if (durationMs < 0) {
                        durationMs = positionMs;
                    }
                    setState(run, STATE_ENDED);
                }
            }
        } catch (final IOException e) {
            synchronized (lock) {
                if (run == generation) {
                    setState(run, STATE_IDLE);
                    eventHandler.post(() -> {
                        for (EventListener l : listeners) {
                            l.onPlayerError(new ExoPlaybackException(e));
                        }
                    });
                }
            }
        } catch (InterruptedException ignored) {
            // stopped
        } finally {
            period.close();
        }
    }

    private void setState(int run, int newState) {
        state = newState;
        post(newState);
    }

    private void post(final int playbackState) {
        final boolean whenReady = playWhenReady;
        eventHandler.post(() -> {
            for (EventListener l : listeners) {
                l.onPlayerStateChanged(whenReady, playbackState);
            }
        });
    }
}
