/*
 * Immutable holder of a voice cue mode int, fixed at construction and read with getVoiceMode.
 */
package com.qc.app.bt.bean;

/**
 * 语音提示模式。
 */
public class VoiceCueMode {

    private final int voiceMode;

    public VoiceCueMode(int voiceMode) {
        this.voiceMode = voiceMode;
    }

    public int getVoiceMode() {
        return voiceMode;
    }
}
