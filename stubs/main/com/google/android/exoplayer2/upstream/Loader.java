/* Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which no registry served: only the members this app calls; it decodes no audio (see SimpleExoPlayer). */
package com.google.android.exoplayer2.upstream;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;

/** Runs one Loadable at a time on its own thread and reports to the callback on the caller's thread. */
public final class Loader {

    public static final int RETRY = 0;
    public static final int DONT_RETRY_FATAL = 3;

    public interface Loadable {
        void load() throws IOException, InterruptedException;
    }

    public interface Callback<T extends Loadable> {
        void onLoadCompleted(T loadable, long elapsedRealtimeMs, long loadDurationMs);

        void onLoadCanceled(T loadable, long elapsedRealtimeMs, long loadDurationMs, boolean released);

        int onLoadError(T loadable, long elapsedRealtimeMs, long loadDurationMs, IOException error);
    }

    private final String threadName;
    private volatile IOException fatalError;
    private Thread thread;

    public Loader(String threadName) {
        this.threadName = threadName;
    }

    public <T extends Loadable> long startLoading(final T loadable, final Callback<T> callback, final int retryCount) {
        final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        final long start = SystemClock.elapsedRealtime();
        thread = new Thread(() -> {
            for (int attempt = 0; ; attempt++) {
                try {
                    loadable.load();
                    handler.post(() -> callback.onLoadCompleted(loadable, SystemClock.elapsedRealtime(),
                            SystemClock.elapsedRealtime() - start));
                    return;
                } catch (InterruptedException e) {
                    handler.post(() -> callback.onLoadCanceled(loadable, SystemClock.elapsedRealtime(),
                            SystemClock.elapsedRealtime() - start, true));
                    return;
                } catch (IOException e) {
                    // Retries start at once with no back-off, unlike ExoPlayer, which waits longer
                    // after each error. Once the allowed attempts are used up, the callback is not
                    // asked and the error simply becomes fatal.
                    if (attempt >= retryCount || callback.onLoadError(loadable, SystemClock.elapsedRealtime(),
                            SystemClock.elapsedRealtime() - start, e) == DONT_RETRY_FATAL) {
                        fatalError = e;
                        return;
                    }
                }
            }
        }, threadName);
        thread.start();
        return start;
    }

    public void maybeThrowError() throws IOException {
        if (fatalError != null) {
            throw fatalError;
        }
    }

    public void release() {
        if (thread != null) {
            thread.interrupt();
        }
    }
}
