/*
 * Schedules a parking-time alarm through AlarmManager that broadcasts to ParkingTimeReceiver, and
 * plays a bundled alert sound up to eight times in a row through one shared AudioPlayer. The
 * single instance comes from a lazy holder class, and its constructor builds the player and looks
 * up AlarmManager. startPlayingAlert resets the repeat counter and cancel flag, each finished play
 * starts the next, and registered AudioPlayerListeners receive the player's events. cancelClock
 * removes a pending alarm and frees the player, which innerPlay rebuilds when it is next needed.
 */
package com.zenvaria.app.roav.fmplayer_f3.manager;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.zenvaria.app.roav.fmplayer_f3.receiver.ParkingTimeReceiver;
import com.qc.app.common.R;
import com.qc.app.common.utils.AlertClockExecutor;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.player.AudioPlayer;
import com.nortetia.roav.player.AudioPlayerListener;
import com.nortetia.roav.player.PlayItem;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class F3ParkTimeAlertManager implements AlertClockExecutor {
    private AudioPlayer audioPlayer;
    //总共循环次数
    private int playTimes;
    /**
     * Set by stopPlayingAlert and cleared by startPlayingAlert; while true, a finished play is not
     * repeated.
     */
    private boolean hasCancelPlaying;

    /**
     * Field initializers, including mContext and the listener list declared further down, run
     * before this body, so initParkTimeAlert already sees them set.
     */
    private F3ParkTimeAlertManager() {
        initParkTimeAlert();
    }

    private void initParkTimeAlert() {
        audioPlayer = new AudioPlayer(mContext, AudioManager.STREAM_MUSIC);
        audioPlayer.setAudioPlayerListener(new AudioPlayerListener() {
            @Override
            public void onPlayPrepare(String mediaId) {
                // Each player event except onPlayStop is passed to every registered listener in
                // order of registration.
                for (AudioPlayerListener audioPlayerListener : audioPlayerListeners) {
                    audioPlayerListener.onPlayPrepare(mediaId);
                }
            }

            @Override
            public void onPlayStart(String mediaId) {
                LogUtil.d(TAG, "onPlayStart" + System.currentTimeMillis());
                for (AudioPlayerListener audioPlayerListener : audioPlayerListeners) {
                    audioPlayerListener.onPlayStart(mediaId);
                }
            }

            @Override
            public void onPlay(String mediaId, long max, long step, int percent) {
                for (AudioPlayerListener audioPlayerListener : audioPlayerListeners) {
                    audioPlayerListener.onPlay(mediaId, max, step, percent);
                }
            }

            @Override
            public void onPlayStop(String mediaId) {
                LogUtil.d(TAG, "onPlayStop" + System.currentTimeMillis() + "playTimes" + playTimes + "hasCancelPlaying" + hasCancelPlaying);
                // The count includes the play that just ended: starting from 0, the eighth stop
                // makes it 8, the test fails and listeners get onPlayStop, so they see one stop
                // for the whole run, not one per repeat.
                playTimes++;
                if (!hasCancelPlaying && playTimes < 8) {
                    innerPlay();
                } else {
                    for (AudioPlayerListener audioPlayerListener : audioPlayerListeners) {
                        audioPlayerListener.onPlayStop(mediaId);
                    }
                }
            }

            @Override
            public void onPlayPause(String mediaId) {
                for (AudioPlayerListener audioPlayerListener : audioPlayerListeners) {
                    audioPlayerListener.onPlayPause(mediaId);
                }
            }

            @Override
            public void onPlayResume(String mediaId) {
                for (AudioPlayerListener audioPlayerListener : audioPlayerListeners) {
                    audioPlayerListener.onPlayResume(mediaId);
                }
            }

            @Override
            public void onPlayError(String mediaId, Exception e) {
                LogUtil.d(TAG, "onPlayError" + System.currentTimeMillis());
                for (AudioPlayerListener audioPlayerListener : audioPlayerListeners) {
                    audioPlayerListener.onPlayError(mediaId, e);
                }
            }

        });
        am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    public void startPlayingAlert() {
        LogUtil.d(TAG, "startPlayingAlert" + System.currentTimeMillis());
        hasCancelPlaying = false;
        playTimes = 0;
        innerPlay();
    }

    private void innerPlay() {
        PlayItem item = PlayItem.buildFromRaw(R.raw.med_system_alerts_melodic_02);
        // The player is null after cancelClock released it; rebuilding also looks up AlarmManager
        // again.
        if (audioPlayer == null) {
            initParkTimeAlert();
        }
        audioPlayer.play(item.url, 0);
    }

    public void stopPlayingAlert() {
        // The flag is set before stop so that an onPlayStop raised by stopping goes to the
        // listeners instead of starting another play.
        hasCancelPlaying = true;
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    private void releasePlay() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    private ArrayList<AudioPlayerListener> audioPlayerListeners = new ArrayList<>();

    /**
     * Null is ignored; the same listener can be added twice and then gets each event twice, and
     * remove drops one copy. Listeners must not add or remove from inside a callback, since the
     * for-each dispatch would then throw ConcurrentModificationException.
     */
    public void addAlertPlayListener(AudioPlayerListener listener) {
        if (listener != null) {
            audioPlayerListeners.add(listener);
        }
    }

    public void removeAlertPlayListener(AudioPlayerListener listener) {
        if (listener != null) {
            audioPlayerListeners.remove(listener);
        }
    }

    private static final String TAG = "ParkingTimeAlert";
    private final Context mContext = ContextUtils.getInstance().getContext();
    private AlarmManager am;
    private static final String PARKING_NOTIFY_ACTION = "com.nortetia.roav.charger.parkingNotify.ALERT";

    private static class InnerClass {
        static F3ParkTimeAlertManager instance = new F3ParkTimeAlertManager();
    }

    public static F3ParkTimeAlertManager getInstance() {
        return InnerClass.instance;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setAlertClock(long timeMillis) {

        // Logs the current time minus the target, which is negative for an alarm in the future.
        LogUtil.d(TAG, "setAlertClock" + (System.currentTimeMillis() - timeMillis));
        Intent mIntent = new Intent(PARKING_NOTIFY_ACTION);
        mIntent.setClass(mContext, ParkingTimeReceiver.class);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
        // receiver, so at most one parking alarm stays scheduled.
        PendingIntent pI = PendingIntent.getBroadcast(mContext, 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Pattern p = Pattern.compile("ZTE");
        // Upper-casing the manufacturer and using find matches the pattern anywhere in the name;
        // those devices on API 23 or 25 get the inexact set, other API 23+ devices get
        // setExactAndAllowWhileIdle so the alarm fires in Doze, and older ones get setExact.
        if (p.matcher(Build.MANUFACTURER.toUpperCase()).find() && (Build.VERSION.SDK_INT == Build.VERSION_CODES.M || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)) {
            Log.e("MISS", "我是ZTE");
            am.set(AlarmManager.RTC_WAKEUP, timeMillis, pI);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeMillis, pI);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, timeMillis, pI);
        }
    }

    @Override
    public void cancelClock() {
        if (am != null) {
            final Intent mIntent = new Intent(PARKING_NOTIFY_ACTION);
            // must match the intent used in setAlertClock, including the component
            mIntent.setClass(mContext, ParkingTimeReceiver.class);
            PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, mIntent,
                    PendingIntent.FLAG_NO_CREATE);
            // FLAG_NO_CREATE returns null when no alarm is pending, so the cancel is skipped then,
            // but the player is still released.
            if (sender != null) {
                am.cancel(sender);
            }
            releasePlay();
        }
    }
}
