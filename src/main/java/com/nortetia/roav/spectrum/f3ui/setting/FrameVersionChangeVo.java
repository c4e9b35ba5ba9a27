package com.nortetia.roav.spectrum.f3ui.setting;

/**
 * Posted when the charger's firmware version has been read.
 */
public class FrameVersionChangeVo {
    private final String frameVersion;

    public FrameVersionChangeVo(String frameVersion) {
        this.frameVersion = frameVersion;
    }

    public String getFrameVersion() {
        return frameVersion;
    }
}
