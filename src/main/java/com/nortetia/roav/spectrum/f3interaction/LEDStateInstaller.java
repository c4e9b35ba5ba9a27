package com.nortetia.roav.spectrum.f3interaction;

import android.content.Context;

import com.nortetia.roav.spectrum.f3component.InteractionInstaller;
import com.nortetia.roav.spectrum.f3ui.colorpicker.LEDStateManager;

/**
 * Sets up the LED and disconnect-reminder state: LEDStateManager reads the stored switches and
 * resends them to the charger after each connect.
 */
public class LEDStateInstaller implements InteractionInstaller {
    private final Context mContext;

    public LEDStateInstaller(Context context) {
        mContext = context;
    }

    @Override
    public void install() {
        LEDStateManager.getInstance().init(mContext);
    }

    @Override
    public void uninstall() {
        LEDStateManager.getInstance().unReigsterListener();
    }
}
