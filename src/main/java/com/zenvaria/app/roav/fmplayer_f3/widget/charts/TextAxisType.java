package com.zenvaria.app.roav.fmplayer_f3.widget.charts;

/**
 * Where a chart text sits relative to its anchor point (see {@link GraphTextHelper}).
 */
public enum TextAxisType {
    /** centred on the point */
    CENTER,
    /** starts at the point, centred vertically */
    LEFT_CENTER,
    /** centred horizontally, its top at the point */
    CENTER_TOP
}
