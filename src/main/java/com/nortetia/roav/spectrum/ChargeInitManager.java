/*
 * Builds and runs, from one shared instance, the list of four interaction installers for an
 * application context. install creates a new list and calls install on each installer in the order
 * added. unInstall calls uninstall on each in that same order and then empties the list. unInstall
 * needs install to have run first, because the list is only created there.
 */
package com.nortetia.roav.spectrum;

import android.app.Application;

import com.qc.app.common.event.AppLogs;
import com.nortetia.roav.spectrum.f3component.InteractionInstaller;
import com.nortetia.roav.spectrum.f3interaction.AutoRecordLocationInstaller;
import com.nortetia.roav.spectrum.f3interaction.ChargerAnswerInstaller;
import com.nortetia.roav.spectrum.f3interaction.F3AutoReadConfigInstaller;
import com.nortetia.roav.spectrum.f3interaction.LEDStateInstaller;
import com.nortetia.roav.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ChargeInitManager {

    /**
     * 基础组件
     */
    private List<InteractionInstaller> mInteractionInstallers;


    private static final String TAGS = ChargeInitManager.class.getSimpleName();

    public static ChargeInitManager getInstance() {
        return ChargeInitManager.InnerClass.instance;
    }

    private static class InnerClass {
        static ChargeInitManager instance = new ChargeInitManager();
    }

    private ChargeInitManager() {

    }

    /**
     * Public entry point that passes the context straight to the F3 setup.
     */
    public void install(Application context) {
        installF3(context);
    }

    private void installF3(Application context) {
        AppLogs.d(TAGS, "installF3");
        mInteractionInstallers = new ArrayList<>();
        mInteractionInstallers.add(new AutoRecordLocationInstaller(context));
        mInteractionInstallers.add(new F3AutoReadConfigInstaller(context));
        mInteractionInstallers.add(new ChargerAnswerInstaller(context));
        mInteractionInstallers.add(new LEDStateInstaller(context));

        // The Consumer is cast to the raw type, so the lambda's argument arrives as Object and
        // must be cast back to InteractionInstaller.
        CollectionUtils.forEach(mInteractionInstallers, (CollectionUtils.Consumer) installer -> ((InteractionInstaller) installer).install());

    }

    public void unInstall(Application context) {
        unInstallF3(context);
    }

    private void unInstallF3(Application context) {
        AppLogs.d(TAGS, "unInstallF3");
        CollectionUtils.forEach(mInteractionInstallers, (CollectionUtils.Consumer) installer -> ((InteractionInstaller) installer).uninstall());
        // Clearing after uninstall leaves the list empty, so a second unInstall finds nothing left
        // to uninstall.
        mInteractionInstallers.clear();
    }

}
