/*
 * Wraps an ExoPlayer instance behind IAudioPlayer, keeps its own playback state and reports
 * changes to an optional AudioPlayerListener. play() stops any current item, asks the mappers in
 * order for a MediaSource and prepares it. The player's state callbacks then move IN_READY to
 * PLAYING and start a progress loop that runs every 100 ms on a private HandlerThread. stop() and
 * that loop share mState and mDataSourceUrl, and release() quits the thread and releases the
 * player, so it must be the last call.
 */
package com.nortetia.roav.player.v2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.nortetia.roav.player.AudioPlayerListener;
import com.nortetia.roav.player.IAudioPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioPlayer2 implements IAudioPlayer, Player.EventListener {

    /**
     * Delay in milliseconds between progress callbacks posted on mLoopHandler.
     */
    private static final int UPDATE_PROGRESS_INTERVAL = 100;

    private SimpleExoPlayer mPlayer;
    private DataSource.Factory mDataSourceFactory;
    /**
     * URI of the current item; null while stopped, which onPlayerStateChanged and the progress
     * loop use as the signal to do nothing.
     */
    private String mDataSourceUrl;
    private State mState;
    private AudioPlayerListener mListener;
    private Handler mLoopHandler;
    private HandlerThread mHandlerThread;
    /**
     * Tried in order by findMediaSource and the first non-null result wins, so
     * ExtractorMediaSourceMapper, which accepts every URI, has to stay last.
     */
    private List<MediaSourceMapper> mMappers;

    public AudioPlayer2(Context context, int type) {
        TrackSelection.Factory factory = new AdaptiveTrackSelection.Factory(null /* bandwidthMeter */);
        DefaultTrackSelector defaultTrackSelector = new DefaultTrackSelector(factory);
        mPlayer = ExoPlayerFactory.newSimpleInstance(new AudioRenderFactory(context), defaultTrackSelector);
        mPlayer.setAudioStreamType(type);
        mPlayer.addListener(this);
        mDataSourceFactory = new AudioDataSourceFactory(context);
        mState = State.STOPPED;

        mHandlerThread = new HandlerThread("AudioPlayer2");
        mHandlerThread.start();
        // getLooper waits until the looper is prepared, so the handler is there once constructed.
        mLoopHandler = new Handler(mHandlerThread.getLooper());

        mMappers = new ArrayList<>();
        mMappers.add(new HLSMediaSourceMapper());
        mMappers.add(new PLSMediaSourceMapper());
        mMappers.add(new ExtractorMediaSourceMapper(new DefaultExtractorsFactory()));
    }

    @Override
    public void setAudioPlayerListener(AudioPlayerListener listener) {
        this.mListener = listener;
    }

    /**
     * Stops any current item first, which fires onPlayStop for it. An empty uri is reported
     * through onPlayError and the player stays stopped. Otherwise the state becomes IN_READY, and
     * onPlayStart comes later from onPlayerStateChanged.
     */
    @Override
    public void play(String uri, long fromPos) {
        if (mState != State.STOPPED) {
            stop();
        }
        if (TextUtils.isEmpty(uri)) {
            if (mListener != null) {
                mListener.onPlayError(uri, new IOException("play uri is empty."));
            }
        } else {
            mDataSourceUrl = uri;
            mState = State.IN_READY;
            mPlayer.setPlayWhenReady(true);
            MediaSource mediaSource = findMediaSource(Uri.parse(uri));
            mPlayer.prepare(mediaSource);
            // Seeking right after prepare makes playback start at fromPos milliseconds.
            mPlayer.seekTo(fromPos);
            if (mListener != null) {
                mListener.onPlayPrepare(mDataSourceUrl);
            }
        }
    }

    /**
     * With the default list this never returns null, because the extractor mapper accepts any URI.
     */
    private MediaSource findMediaSource(Uri uri) {
        for (MediaSourceMapper mapper : mMappers) {
            MediaSource ret = mapper.accept(uri, mDataSourceFactory);
            if (ret != null) {
                return ret;
            }
        }
        return null;
    }

    /**
     * Inserts the new mapper just before the extractor catch-all so it is tried first. With [HLS,
     * PLS, Extractor] it lands at index 2; if no extractor mapper is found, idx stays 0 and it
     * goes to the front.
     */
    public void addMediaSourceMapper(MediaSourceMapper mapper) {
        int idx = 0;
        for (MediaSourceMapper mediaSourceMapper : mMappers) {
            // find default mapper
            if (mediaSourceMapper instanceof ExtractorMediaSourceMapper) {
                idx = mMappers.indexOf(mediaSourceMapper);
                break;
            }
        }
        mMappers.add(idx, mapper);
    }

    /**
     * Acts only while IN_READY or PLAYING; cancelling the progress task means no onPlay arrives
     * while paused.
     */
    @Override
    public void pause() {
        if (mState == State.PLAYING || mState == State.IN_READY) {
            mLoopHandler.removeCallbacks(mUpdatePlayProgressTask);
            mPlayer.setPlayWhenReady(false);
            mState = State.PAUSED;
            if (mListener != null) {
                mListener.onPlayPause(mDataSourceUrl);
            }
        }
    }

    @Override
    public void resume() {
        if (mState == State.PAUSED) {
            mPlayer.setPlayWhenReady(true);
            mState = State.PLAYING;
            if (mListener != null) {
                mListener.onPlayResume(mDataSourceUrl);
            }
        }
    }

    /**
     * Synchronized with updatePlayProgress, which runs on the handler thread, and returns early
     * when already stopped. The old URI is saved so onPlayStop still gets it, and clearing
     * mDataSourceUrl makes onPlayerStateChanged ignore the events the player's own stop produces.
     */
    @Override
    public synchronized void stop() {
        if (mState == State.STOPPED) {
            return;
        }
        mLoopHandler.removeCallbacks(mUpdatePlayProgressTask);
        String oldPlayingUri = mDataSourceUrl;
        mPlayer.stop();
        mState = State.STOPPED;
        mDataSourceUrl = null;
        if (mListener != null) {
            mListener.onPlayStop(oldPlayingUri);
        }
    }

    @Override
    public State getState() {
        return mState;
    }

    /**
     * Stops first so the listener gets onPlayStop, then drops every pending progress task before
     * quitting the thread.
     */
    @Override
    public void release() {
        stop();
        mLoopHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quit();
        mPlayer.removeListener(this);
        mPlayer.release();
    }

    @Override
    public void setVolume(float volume) {
        mPlayer.setVolume(volume);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object o) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {

    }

    @Override
    public void onLoadingChanged(boolean b) {

    }

    /**
     * The first ready state while IN_READY fires onPlayStart once; later ready states only keep
     * the state PLAYING. STATE_ENDED stops the item, and any other state restarts the progress
     * loop, which runs only while PLAYING, so it does nothing while paused.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (mDataSourceUrl == null) {
            return;
        }
        if (playWhenReady && playbackState == Player.STATE_READY) {
            if (mState == State.IN_READY && mListener != null && mDataSourceUrl != null) {
                mListener.onPlayStart(mDataSourceUrl);
            }
            mState = State.PLAYING;
        }
        if (playbackState == Player.STATE_ENDED) {
            stop();
        } else {
            updatePlayProgress();
        }
    }

    @Override
    public void onRepeatModeChanged(int i) {

    }

    /**
     * The listener is told before stop() clears mDataSourceUrl, so it still receives the failing
     * URI.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (mListener != null) {
            mListener.onPlayError(mDataSourceUrl, error);
        }
        stop();
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    private Runnable mUpdatePlayProgressTask = () -> updatePlayProgress();

    /**
     * Removes any pending task first so a call from onPlayerStateChanged and a posted run never
     * leave two loops running.
     */
    private synchronized void updatePlayProgress() {
        if (mLoopHandler == null || mPlayer == null || mListener == null || mDataSourceUrl == null || mState != State.PLAYING) {
            return;
        }
        mLoopHandler.removeCallbacks(mUpdatePlayProgressTask);
        int playbackState = mPlayer.getPlaybackState();
        if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
            return;
        }
        long duration = mPlayer.getDuration();
        long pos = mPlayer.getCurrentPosition();
        long buffedPos = mPlayer.getBufferedPosition();
        // Buffered position over duration: 30000 ms buffered of 120000 ms gives 25. A zero or
        // negative duration (unknown) gives -1.
        int percent = duration <= 0 ? -1 : (int) (buffedPos * 100 / duration);
        mListener.onPlay(mDataSourceUrl, duration, pos, percent);
        mLoopHandler.postDelayed(mUpdatePlayProgressTask, UPDATE_PROGRESS_INTERVAL);
    }
}
