/*
 * Thin helpers over AudioManager for muting, maxing and reading stream volumes, with a volume
 * converted to a 0 to 1 fraction or a 0 to 100 percentage of the stream's maximum.
 */
package com.nortetia.roav.utils.system;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public final class AudioUtils {

    private AudioUtils() {
    }

    public static AudioManager getManager(Context context) {
        return (AudioManager) context.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
    }

    public static AudioOutputManager getOutputManager(Context context) {
        return new AudioOutputManager(context);
    }

    public static void setStreamMute(Context context, int streamType, boolean mute) {
        AudioManager am = getManager(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // API 23 and later mute through adjustStreamVolume with flags 0, so no volume UI
            // appears; older versions use setStreamMute.
            am.adjustStreamVolume(streamType, mute ?
                    AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        } else {
            am.setStreamMute(streamType, mute);
        }
    }

    public static void setStreamMaxVolume(Context context, int streamType) {
        AudioManager am = getManager(context);
        // FLAG_VIBRATE is passed without FLAG_SHOW_UI, so no volume panel is shown.
        am.setStreamVolume(streamType, am.getStreamMaxVolume(streamType), AudioManager.FLAG_VIBRATE);
    }

    public static int getStreamMaxVolume(Context context, int streamType) {
        AudioManager am = getManager(context);
        return am.getStreamMaxVolume(streamType);
    }

    public static float convertVolumeByUnit(Context context, int streamType,
                                        int volume, VOLUME_UNIT unit) {
        int maxVolume = getStreamMaxVolume(context, streamType);
        float convertedValue = volume;
        switch (unit) {
            case DECIMAL:
                // Example: volume 9 of max 15 gives 0.6 for DECIMAL and 60 for HUNDRED; a max of 0
                // gives Infinity or NaN from float division instead of an exception.
                convertedValue = (float) volume / maxVolume;
                break;
            case HUNDRED:
                convertedValue = (float) volume / maxVolume * 100;
                break;
        }
        return convertedValue;
    }

    public static float getStreamVolumeByUnit(Context context, int streamType, VOLUME_UNIT unit) {
        AudioManager am = getManager(context);
        int volume = am.getStreamVolume(streamType);
        // Reads the current level and hands it to convertVolumeByUnit, which looks up the maximum
        // again.
        return convertVolumeByUnit(context, streamType, volume, unit);
    }

    public enum VOLUME_UNIT {
        DECIMAL, HUNDRED
    }

}
