/*
 * Plays a parking alert sound and schedules the alarm broadcast that triggers it. A single
 * instance, created lazily by the holder class, owns an AudioPlayer and forwards its callbacks to
 * registered listeners. The exception is a stop, which restarts the sound until eight plays are
 * done or stopPlayingAlert was called. setAlertClock and cancelClock schedule and cancel one
 * PendingIntent for ParkingTimeReceiver, matched by the same action, target class and request code
 * 0. cancelClock also releases the player, which innerPlay recreates on next use.
 */
package com.nortetia.roav.spectrum.util;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.qc.app.common.R;
import com.qc.app.common.utils.AlertClockExecutor;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.player.AudioPlayer;
import com.nortetia.roav.player.AudioPlayerListener;
import com.nortetia.roav.player.PlayItem;
import com.nortetia.roav.spectrum.ui.ParkingTimeReceiver;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParkTimeAlertManager implements AlertClockExecutor {

    private static final String PARKING_NOTIFY_ACTION = "com.nortetia.roav.charger.parkingNotify.ALERT";
    private static final String TAG = "ParkingTimeAlert";
    private final Context mContext;
    private AudioPlayer audioPlayer;
    /**
     * Listeners are kept in registration order. Duplicates are kept too, so a listener added twice
     * is called twice.
     */
    private ArrayList<AudioPlayerListener> audioPlayerListeners = new ArrayList<>();
    /**
     * Set by stopPlayingAlert to end the replay loop in onPlayStop; cleared by startPlayingAlert.
     */
    private boolean hasCancelPlaying;
    /**
     * Count of finished plays in the current alert, reset by startPlayingAlert.
     */
    private int playTimes;
    private AlarmManager am;

    private ParkTimeAlertManager() {
        mContext = ContextUtils.getInstance().getContext();
        initParkTimeAlert();
    }

    private void initParkTimeAlert() {
        audioPlayer = new AudioPlayer(mContext, AudioManager.STREAM_MUSIC);
        audioPlayer.setAudioPlayerListener(new AudioPlayerListener() {
            @Override
            public void onPlayPrepare(String url) {
                for (AudioPlayerListener audioPlayerListener : audioPlayerListeners) {
                    audioPlayerListener.onPlayPrepare(url);
                }
            }

            @Override
            public void onPlayStart(String url) {
                LogUtil.d(TAG, "onPlayStart" + System.currentTimeMillis());
                for (AudioPlayerListener audioPlayerListener : audioPlayerListeners) {
                    audioPlayerListener.onPlayStart(url);
                }
            }

            @Override
            public void onPlayError(String url, Exception e) {
                LogUtil.d(TAG, "onPlayError" + System.currentTimeMillis());
                for (AudioPlayerListener audioPlayerListener : audioPlayerListeners) {
                    audioPlayerListener.onPlayError(url, e);
                }
            }

            @Override
            public void onPlay(String url, long currentPosition, long totalDuration, int progress) {
                for (AudioPlayerListener audioPlayerListener : audioPlayerListeners) {
                    audioPlayerListener.onPlay(url, currentPosition, totalDuration, progress);
                }
            }

            @Override
            public void onPlayStop(String url) {
                LogUtil.d(TAG, "onPlayStop" + System.currentTimeMillis() + "playTimes" + playTimes + "hasCancelPlaying" + hasCancelPlaying);
                // Because of this count, the listeners' onPlayStop fires only once per alert:
                // after the eighth play, when playTimes reaches 8, or at the first stop after
                // cancellation. Earlier stops start the next play instead.
                playTimes++;
                if (!hasCancelPlaying && playTimes < 8) {
                    innerPlay();
                } else {
                    for (AudioPlayerListener audioPlayerListener : audioPlayerListeners) {
                        audioPlayerListener.onPlayStop(url);
                    }
                }
            }

            @Override
            public void onPlayPause(String url) {
                for (AudioPlayerListener audioPlayerListener : audioPlayerListeners) {
                    audioPlayerListener.onPlayPause(url);
                }
            }

            @Override
            public void onPlayResume(String url) {
                for (AudioPlayerListener audioPlayerListener : audioPlayerListeners) {
                    audioPlayerListener.onPlayResume(url);
                }
            }
        });

        am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * 开始播放警报音乐
     */
    public void startPlayingAlert() {
        LogUtil.d(TAG, "startPlayingAlert" + System.currentTimeMillis());

        // Resetting both fields lets a new alert run its full eight plays, even after an earlier
        // alert was stopped.
        hasCancelPlaying = false;
        playTimes = 0;
        innerPlay();
    }

    private void innerPlay() {
        PlayItem playItem = PlayItem.buildFromRaw(R.raw.med_system_alerts_melodic_02);
        // The player is null after releasePlay, for example after cancelClock, so it is rebuilt
        // here before use.
        if (audioPlayer == null) {
            initParkTimeAlert();
        }
        audioPlayer.play(playItem.url, 0);
    }

    /**
     * 停止播放警报音乐
     */
    public void stopPlayingAlert() {
        // The flag is set before stopping. If the stop reports onPlayStop, that callback then
        // forwards the stop instead of starting the next play.
        hasCancelPlaying = true;
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    /**
     * 停止播放并释放音乐资源
     */
    private void releasePlay() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * 添加播放监听
     *
     * @param audioPlayerListener
     */
    public void addAlertPlayListener(AudioPlayerListener audioPlayerListener) {
        if (audioPlayerListener != null) {
            audioPlayerListeners.add(audioPlayerListener);
        }
    }

    /**
     * 移除播放监听
     *
     * @param audioPlayerListener
     */
    public void removeAlertPlayListener(AudioPlayerListener audioPlayerListener) {
        if (audioPlayerListener != null) {
            audioPlayerListeners.remove(audioPlayerListener);
        }
    }

    /**
     * The holder class is loaded on the first call, so the instance and its player are created
     * then, using the context from ContextUtils.
     */
    public static ParkTimeAlertManager getInstance() {
        return InnerClass.instance;
    }

    private static class InnerClass {
        static ParkTimeAlertManager instance = new ParkTimeAlertManager();
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void setAlertClock(long delayTime) {

        android.util.Log.d("MISS", " setAlertClock ------- " + android.os.Build.MANUFACTURER);
        // delayTime is an absolute wall-clock time in milliseconds, as RTC_WAKEUP expects, not a
        // delay; the log prints the current time minus that value.
        LogUtil.d(TAG, "setAlertClock" + (System.currentTimeMillis() - delayTime));
        Intent intent = new Intent(PARKING_NOTIFY_ACTION);
        intent.setClass(mContext, ParkingTimeReceiver.class);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same action, target and
        // request code before creating this one, so at most one such alarm stays pending.
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // ZTE devices on API 23/25 use the inexact set()
        Pattern p = Pattern.compile("ZTE");
        Matcher m = p.matcher(android.os.Build.MANUFACTURER.toUpperCase());
        if (m.find() && (Build.VERSION.SDK_INT == Build.VERSION_CODES.M || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)) {
            Log.e("MISS", "我是ZTE");
            am.set(AlarmManager.RTC_WAKEUP, delayTime, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, delayTime, pi);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, delayTime, pi);
        }
    }

    @Override
    public void cancelClock() {
        if (am != null) {
            Intent intent = new Intent(PARKING_NOTIFY_ACTION);
            intent.setClass(mContext, ParkingTimeReceiver.class);
            // FLAG_NO_CREATE returns null instead of creating an intent when no matching one
            // exists, so nothing is cancelled in that case.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    mContext, 0, intent, PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null) {
                am.cancel(pendingIntent);
            }
            // The player is released here only when am is set; the next alert play recreates it.
            releasePlay();
        }

    }
}
