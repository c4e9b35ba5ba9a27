package com.zenvaria.app.roav.fmplayer_f3.widget.nicespinner;

import android.text.Spannable;

/**
 * The text formatter for a NiceSpinner.
 * This interface will be used to transform a String to a Spannable.
 * You can use it to apply different Spans on the text you will show for a NiceSpinner item.
 */
public interface SpinnerTextFormatter {
    /**
     * Turns one item's text into the Spannable shown for that item.
     */
    Spannable format(String item);
}
