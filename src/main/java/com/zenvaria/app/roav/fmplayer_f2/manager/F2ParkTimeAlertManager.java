/*
 * Plays the parking alert sound and schedules or cancels the alarm broadcast that goes to
 * ParkingTimeReceiver. One AudioPlayer carries a relay listener that passes each playback callback
 * on to the registered listeners. The exception is onPlayStop: it replays the alert until eight
 * plays finish or stopPlayingAlert is called, and only then passes the stop on. cancelClock
 * cancels the matching PendingIntent and releases the player, and innerPlay rebuilds the player
 * when it is next needed. A holder class creates the single instance.
 */
package com.zenvaria.app.roav.fmplayer_f2.manager;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.zenvaria.app.roav.fmplayer_f2.receiver.ParkingTimeReceiver;
import com.qc.app.common.R;
import com.qc.app.common.utils.AlertClockExecutor;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.player.AudioPlayer;
import com.nortetia.roav.player.AudioPlayerListener;
import com.nortetia.roav.player.PlayItem;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class F2ParkTimeAlertManager implements AlertClockExecutor {
    private static final String TAG = "ParkingTimeAlert";
    /**
     * Counts completed plays since the last startPlayingAlert, which resets it to 0.
     */
    private int playTimes;

    /**
     * Listeners are not de-duplicated, so a listener added twice is called twice per event.
     */
    private ArrayList<AudioPlayerListener> audioPlayerListeners = new ArrayList<>();

    private AudioPlayer audioPlayer;
    /**
     * stopPlayingAlert sets this and startPlayingAlert clears it. onPlayStop reads it to decide
     * whether to loop.
     */
    private boolean hasCancelPlaying;
    /**
     * Field initialisers run before the constructor body, so mContext is set when
     * initParkTimeAlert uses it.
     */
    private final Context mContext = ContextUtils.getInstance().getContext();
    private static final String PARKING_NOTIFY_ACTION = "com.nortetia.roav.charger.parkingNotify.ALERT";

    private AlarmManager am;

    private F2ParkTimeAlertManager() {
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
            public void onPlay(String url, long duration, long offsetInMilliseconds, int bufferPercent) {
                for (AudioPlayerListener audioPlayerListener : audioPlayerListeners) {
                    audioPlayerListener.onPlay(url, duration, offsetInMilliseconds, bufferPercent);
                }
            }

            @Override
            public void onPlayStop(String url) {
                LogUtil.d(TAG, "onPlayStop" + System.currentTimeMillis() + "playTimes" + playTimes + "hasCancelPlaying" + hasCancelPlaying);
                // Trace: startPlayingAlert sets the count to 0, and the stop after each play
                // raises it. Stops 1 through 7 replay the alert; the stop after the eighth play
                // makes it 8, and the listeners then receive onPlayStop. Listeners never see the
                // intermediate stops.
                playTimes++;
                // stopPlayingAlert sets the cancel flag before stopping the player. If the player
                // then reports onPlayStop, the stop is passed on instead of replaying.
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

            @Override
            public void onPlayError(String url, Exception error) {
                LogUtil.d(TAG, "onPlayError" + System.currentTimeMillis());
                for (AudioPlayerListener audioPlayerListener : audioPlayerListeners) {
                    audioPlayerListener.onPlayError(url, error);
                }
            }
        });
        am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

    }

    public void startPlayingAlert() {
        LogUtil.d(TAG, "startPlayingAlert" + System.currentTimeMillis());
        hasCancelPlaying = false;
        // Both the flag and the count are reset before the first play, so a new alert always gets
        // a fresh run of eight.
        playTimes = 0;
        innerPlay();

    }

    /**
     * 播放提示音
     */
    private void innerPlay() {


        PlayItem alertPlayItem;
        alertPlayItem = PlayItem.buildFromRaw(R.raw.med_system_alerts_melodic_02);
        // releasePlay leaves the player null after cancelClock, so a later alert rebuilds it
        // together with its relay listener.
        if (audioPlayer==null) {
            initParkTimeAlert();
        }
        audioPlayer.play(alertPlayItem.url, 0);

    }

    public void stopPlayingAlert() {
        hasCancelPlaying = true;
        if (audioPlayer != null) {
            audioPlayer.stop();

        }
    }

    /**
     * The player is nulled after release so that innerPlay knows to create a new one.
     */
    private void releasePlay() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * A null listener is ignored.
     */
    public void addAlertPlayListener(AudioPlayerListener audioPlayerListener) {
        if (audioPlayerListener != null) {
            audioPlayerListeners.add(audioPlayerListener);
        }
    }

    public void removeAlertPlayListener(AudioPlayerListener audioPlayerListener) {
        if (audioPlayerListener != null) {
            audioPlayerListeners.remove(audioPlayerListener);
        }
    }




    private static class InnerClass {
        static F2ParkTimeAlertManager instance = new F2ParkTimeAlertManager();
    }

    public static F2ParkTimeAlertManager getInstance() {
        return InnerClass.instance;
    }

    /**
     * setExact, used below, needs API 19.
     */
    @TargetApi(19)
    @Override
    public void setAlertClock(long time) {
        // Logs the current time minus the trigger time; the result is negative while the alarm is
        // still in the future.
        LogUtil.d(TAG, "setAlertClock" + (System.currentTimeMillis() - time));
        // The explicit receiver class, request code 0 and FLAG_CANCEL_CURRENT replace any earlier
        // pending broadcast with this action, so only one parking alarm is outstanding.
        Intent intent = new Intent(PARKING_NOTIFY_ACTION);
        intent.setClass(mContext, ParkingTimeReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // ZTE devices on API 23 or 25 get the plain set call. Other devices use
        // setExactAndAllowWhileIdle from API 23 so the alarm can fire while the device is idle,
        // and setExact below API 23.
        if (Pattern.compile("ZTE").matcher(Build.MANUFACTURER.toUpperCase()).find()
                && (Build.VERSION.SDK_INT == Build.VERSION_CODES.M
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)) {
            am.set(AlarmManager.RTC_WAKEUP, time, sender);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, sender);
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, time, sender);
            }
        }


    }


    @Override
    public void cancelClock() {
        if (am != null) {
            Intent intent = new Intent(PARKING_NOTIFY_ACTION);
            // Must match the intent used in setAlertClock, component included
            intent.setClass(mContext, ParkingTimeReceiver.class);
            // FLAG_NO_CREATE yields null when no matching broadcast is pending, in which case
            // nothing is cancelled.
            PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_NO_CREATE);
            if (sender != null) {
                am.cancel(sender);
            }
            // The player is released whenever am is non-null, even if no alarm was found to
            // cancel.
            releasePlay();
        }

    }

}
