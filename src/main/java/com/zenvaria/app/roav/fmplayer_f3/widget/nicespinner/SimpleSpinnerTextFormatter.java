package com.zenvaria.app.roav.fmplayer_f3.widget.nicespinner;

import android.text.Spannable;
import android.text.SpannableString;

/**
 * A Simple text formatter that just generates a SpannableString.
 */
public class SimpleSpinnerTextFormatter implements SpinnerTextFormatter {

    @Override
    public Spannable format(final String item) {
        // Wraps the text with no spans, so items show as plain text.
        return new SpannableString(item);
    }
}
