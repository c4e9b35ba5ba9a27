package com.nortetia.roav.player;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.media.AudioManager;

import com.nortetia.roav.Waiting;
import com.qc.app.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioPlayerTest {

    /** The park-time alert's one play: the raw alarm sound from prepare to its end. */
    @Test
    public void playsARawResourceToItsEnd() throws Exception {
        final List<String> events = new ArrayList<>();
        AudioPlayer player = new AudioPlayer(RuntimeEnvironment.getApplication(), AudioManager.STREAM_MUSIC);
        player.setAudioPlayerListener(new AudioPlayerListener() {
            @Override public void onPlayPrepare(String url) { events.add("prepare"); }
            @Override public void onPlayStart(String url) { events.add("start"); }
            @Override public void onPlayError(String url, Exception e) { events.add("error " + e); }
            @Override public void onPlay(String url, long duration, long pos, int bufferPercent) { }
            @Override public void onPlayStop(String url) { events.add("stop"); }
            @Override public void onPlayPause(String url) { events.add("pause"); }
            @Override public void onPlayResume(String url) { events.add("resume"); }
        });

        player.play(PlayItem.buildFromRaw(R.raw.med_system_alerts_melodic_02).url, 0);
        assertEquals(IAudioPlayer.State.IN_READY, player.getState());
        Waiting.until("end of the sound", () -> events.contains("stop") || events.size() > 3);

        assertEquals("[prepare, start, stop]", events.toString());
        assertEquals(IAudioPlayer.State.STOPPED, player.getState());
        player.release();
    }
}
