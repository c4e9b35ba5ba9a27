package com.zenvaria.app.roav.fmplayer.bean;

/**
 * Posted on EventBus when the user presses the home key.
 */
public class HomeKeyEvent {
}
