/*
 * Robolectric tests of the FM transmitter tab, the settings tab, the campaign list and the
 * drawer's pages. Most tests connect F2Device, open the main screen on one tab, act on a view,
 * then wait until a private field of the transmitter, read by reflection, holds the expected
 * value, and finally check the label the screen shows. Popup options are chosen by position, so
 * the expected values follow the order the popup lists them in.
 */
package com.zenvaria.app.roav.fmplayer_f2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nortetia.roav.Waiting;
import com.qc.app.common.config.AppConfig;
import com.qc.app.library.utils.other.Constants;
import com.qc.app.library.popupdialog.library.PopupDialog;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.zenvaria.app.roav.fmplayer_f2.activity.AboutActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.BaseWebViewActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.HelpActivity;
import com.zenvaria.app.roav.fmplayer_f3.widget.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.AppServer;

/** The F2 settings screens and the drawer's pages against the stand-in F2 transmitter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class F2SettingsTest {

    /** Picks an item of the popup list that is showing. */
    private static void pick(int position) {
        // The latest dialog must be a PopupDialog that is showing. Its list is the first child of
        // the content view, and position 1 is the second item. The 100 ms idle lets the choice be
        // handled.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PopupDialog && dialog.isShowing());
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, position, position);
        F2Device.idle(100);
    }

    /**
     * T comes from the call site's cast, for example (int) for "signal" or boolean for "autoOff".
     */
    private static <T> T state(F2Device f2, String field) {
        return ReflectionHelpers.getField(f2.transmitter, field);
    }

    private static F2MainActivity tab(int id) {
        F2MainActivity main = F2ScreensTest.mainScreen().get();
        ((RadioButton) main.findViewById(id)).setChecked(true);
        // 600 ms lets the pager settle on the chosen tab.
        F2Device.idle(600);
        return main;
    }

    @Test
    public void fmSignalLevelAndModeReachTheDevice() throws Exception {
        F2Device f2 = new F2Device().connect();
        F2MainActivity main = tab(R.id.tab_setting_rb);
        main.findViewById(R.id.rb_enhance).performClick();
        // Enhance sets the transmitter's signal level to 5, and the app keeps the device's answer
        // as a true preference.
        Waiting.until("the enhanced signal", () -> (int) state(f2, "signal") == 5);
        Waiting.until("the device's answer kept", () -> PreferenceUtil.getIntance().isFmSignalEnhance());

        TextView mode = main.findViewById(R.id.tv_fm_mode);
        main.findViewById(R.id.rl_fm_mode).performClick();
        pick(1);
        // Item 1 turns on auto-off while the sender stays on, shown as "Auto off after 1 min".
        Waiting.until("auto-off after a minute", () -> state(f2, "autoOff"));
        assertTrue(state(f2, "fmOn"));
        assertEquals("Auto off after 1 min", mode.getText().toString());
        main.findViewById(R.id.rl_fm_mode).performClick();
        // Item 2 switches the sender off (fmOn false), shown as "Off".
        pick(2);
        Waiting.until("the sender off", () -> !(boolean) state(f2, "fmOn"));
        assertEquals("Off", mode.getText().toString());
    }

    @Test
    public void settingsHubSwitchesSourceVoiceCueAndAnswerModeReachTheDevice() throws Exception {
        F2Device f2 = new F2Device().connect();
        f2.transmitter.plugUsb(true);
        F2MainActivity main = tab(R.id.tab_more_setting_rb);
        SwitchButton autoPlay = main.findViewById(R.id.sb_play_music_mode);
        // Flips the switch from whatever state it starts in; the wait compares against the
        // switch's new state, so either starting value works.
        autoPlay.setChecked(!autoPlay.isChecked());
        Waiting.until("auto-play changed", () -> (boolean) state(f2, "autoPlay") == autoPlay.isChecked());

        ((SwitchButton) main.findViewById(R.id.sb_battery_saver)).setChecked(true);
        F2Device.idle(100);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(PreferenceUtil.getIntance().getBatterySaver());
        assertTrue(((SwitchButton) main.findViewById(R.id.sb_battery_saver)).isChecked());

        ((RadioButton) main.findViewById(R.id.rb_usb)).setChecked(true);
        // Choosing USB sets the transmitter's mode to 2.
        Waiting.until("the USB source", () -> (int) state(f2, "mode") == 2);

        main.findViewById(R.id.new_setting_rl2).performClick();
        pick(1);
        // Item 1 is the female cue, hintSound 1.
        Waiting.until("the female voice cue", () -> (int) state(f2, "hintSound") == 1);
        assertEquals("Female", ((TextView) main.findViewById(R.id.tv_voice_cue)).getText().toString());
        // off is offered from firmware 1.3.7, which the device reports
        main.findViewById(R.id.new_setting_rl2).performClick();
        pick(2);
        // Item 2 turns voicePrompt off.
        Waiting.until("the voice cue off", () -> !(boolean) state(f2, "voicePrompt"));
        assertEquals("Off", ((TextView) main.findViewById(R.id.tv_voice_cue)).getText().toString());

        main.findViewById(R.id.new_setting_rl3).performClick();
        pick(2);
        // Item 2 of the answer-mode popup is Phone, outputSound 2.
        Waiting.until("answer on the phone", () -> (int) state(f2, "outputSound") == 2);
        assertEquals("Phone", ((TextView) main.findViewById(R.id.tv_answer_mode)).getText().toString());
    }

    /**
     * Selecting another tab and then the settings tab makes the settings tab selected anew.
     */
    private static void backToTheSettingsTab(F2MainActivity main) {
        ((RadioButton) main.findViewById(R.id.tab_fm_rb)).setChecked(true);
        ((RadioButton) main.findViewById(R.id.tab_more_setting_rb)).setChecked(true);
    }

    private static int shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void theF2CampaignsShowUnreadAndOneOpenedShowsRead() throws Exception {
        new F2Device().connect();
        // start() returns the server's base address, and both campaigns point at the same page on
        // it.
        String page = AppServer.start() + "/static/campaign/summer.html";
        AppServer.get().addCampaign("F2", "summer", "Summer offer", "", "", page, page);
        AppServer.get().addCampaign("F2", "winter", "Winter tips", "", "", page, page);
        F2MainActivity main = tab(R.id.tab_more_setting_rb);
        // The second row becoming visible marks both campaigns as loaded.
        Waiting.until("the F2's two campaigns", () -> shown(main, R.id.rl_campaign_second) == View.VISIBLE);
        assertEquals("Summer offer", ((TextView) main.findViewById(R.id.tv_campaign_first)).getText().toString());
        // A visible monitor icon marks a campaign as unread.
        assertEquals(View.VISIBLE, shown(main, R.id.iv_campaign_first_monitor));
        assertEquals(View.VISIBLE, shown(main, R.id.iv_campaign_second_monitor));

        main.findViewById(R.id.rl_campaign_first).performClick();
        // Opening the first campaign starts a view of its page address.
        assertEquals(page, shadowOf(main).getNextStartedActivity().getDataString());
        // back on the tab, the list comes anew (again while it answers before the opening's record)
        backToTheSettingsTab(main);
        // The tab is re-selected while the first campaign still shows unread, until a reload
        // reflects the opening. The second campaign must stay unread.
        Waiting.until("the opened one read", () -> {
            if (shown(main, R.id.rl_campaign_first) == View.VISIBLE && shown(main, R.id.iv_campaign_first_monitor) == View.VISIBLE) {
                backToTheSettingsTab(main);
            }
            return shown(main, R.id.rl_campaign_first) == View.VISIBLE && shown(main, R.id.iv_campaign_first_monitor) == View.GONE;
        });
        assertEquals(View.VISIBLE, shown(main, R.id.iv_campaign_second_monitor));
    }

    private static <T extends Activity> T opens(Activity from, Class<T> screen) {
        // The next started activity must be of the given class; it is then built with that same
        // intent.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static String page(Activity web) {
        // The address last loaded into the screen's web view.
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void aboutHelpAndFeedbackOpenAndDoubleBackExits() throws Exception {
        new F2Device().connect();
        F2MainActivity main = tab(R.id.tab_more_setting_rb);
        F2Device.idle(1000);
        main.findViewById(R.id.rl_common_issues).performClick();
        assertEquals(Constants.HELP, page(opens(main, HelpActivity.class)));
        main.findViewById(R.id.user_center_about).performClick();
        // the serial the device reported
        assertEquals("SN: R5111CB0245A21", ((TextView) opens(main, AboutActivity.class).findViewById(R.id.sn_tv)).getText().toString());
        main.findViewById(R.id.user_center_feedback).performClick();
        // The feedback page address is built with the prefix "F2_".
        assertEquals(AppConfig.getChatUrl(main, "F2_"), page(opens(main, BaseWebViewActivity.class)));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press does not finish the main screen; the second does.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(!main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theFirmwareRowComesBackWhenTheF2Reconnects() throws Exception {
        F2Device f2 = new F2Device().connect();
        F2MainActivity main = tab(R.id.tab_more_setting_rb);
        // Powering off drops the link, which hides the firmware row; powering on and connecting
        // again brings it back.
        f2.transmitter.setPowered(false);
        Waiting.until("the row hidden", () -> shown(main, R.id.rl_hardware_version) == View.GONE);
        f2.transmitter.setPowered(true);
        f2.connect();
        Waiting.until("the row shown again", () -> shown(main, R.id.rl_hardware_version) == View.VISIBLE);
    }
}
