/*
 * Decides whether audio is going to the built-in speaker by ruling out other routes: Bluetooth,
 * wired headset, car UI mode and a version-specific device check. On API 23 and later that check
 * looks at the listed output devices; on older versions it reads the music stream's device mask
 * through reflection. Instances are built through AudioUtils.getOutputManager, since the
 * constructor is package-private.
 */
package com.nortetia.roav.utils.system;

import android.annotation.TargetApi;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AudioOutputManager {

    private static final int DEVICE_OUT_SPEAKER = 0x2;

    private AudioManager mAudioManager;
    private UiModeManager mUiModeManager;

    /**
     * Both services come from the given context and are kept for the instance's lifetime.
     */
    AudioOutputManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mUiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
    }

    public boolean isBluetoothA2dpOutput() {
        return mAudioManager.isBluetoothScoOn();
    }

    public boolean isWiredHeadsetOutput() {
        return mAudioManager.isWiredHeadsetOn();
    }

    public boolean isAndroidAutoOutput() {
        // True while the system UI mode is car, which counts as a non-speaker route.
        return mUiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }

    public boolean isSpeakerOutput() {
        // Speaker is assumed only when every other check says no; any one true check makes this
        // false.
        return !isBluetoothA2dpOutput()
                && !isWiredHeadsetOutput()
                && !isAndroidAutoOutput()
                && !isOtherNotSpeakerOutput();
    }

    private boolean isOtherNotSpeakerOutput() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                isOtherNotSpeakerOutputV23() : isOtherNotSpeakerOutputV21();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean isOtherNotSpeakerOutputV23() {
        boolean otherNotSpeaker = false;
        // Lists the output devices currently attached, and the loop stops at the first one whose
        // type is in the non-speaker list.
        AudioDeviceInfo[] devices = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        if (devices != null) {
            for (AudioDeviceInfo device : devices) {
                if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || device.getType() == AudioDeviceInfo.TYPE_AUX_LINE
                        || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || device.getType() == AudioDeviceInfo.TYPE_LINE_ANALOG
                        || device.getType() == AudioDeviceInfo.TYPE_USB_ACCESSORY
                        || device.getType() == AudioDeviceInfo.TYPE_USB_DEVICE
                        || device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET
                        || device.getType() == AudioDeviceInfo.TYPE_BUS) {
                    otherNotSpeaker = true;
                    break;
                }
            }
        }
        return otherNotSpeaker;
    }

    private boolean isOtherNotSpeakerOutputV21() {
        boolean otherNotSpeaker;
        try {
            // hidden API: current output device mask for the music stream
            Class audioSystemClazz = Class.forName("android.media.AudioSystem");
            Method method = audioSystemClazz.getDeclaredMethod("getDevicesForStream", int.class);
            int currentDevice = (Integer) method.invoke(null, AudioManager.STREAM_MUSIC);
            // The result is a bit mask, so any value other than the speaker bit alone, including
            // speaker plus another device, counts as another output.
            otherNotSpeaker = currentDevice != DEVICE_OUT_SPEAKER;
        } catch (ClassNotFoundException | NoSuchMethodException
                | IllegalAccessException | InvocationTargetException e) {
            // If reflection fails, this check says no and the decision rests on the other three
            // checks.
            otherNotSpeaker = false;
        }
        return otherNotSpeaker;
    }

}
