/*
 * Formats spinner text by wrapping the string unchanged in a `SpannableString`, with no styling
 * spans added.
 */
package com.nortetia.roav.spectrum.f3ui.views.nicespinner;

import android.text.Spannable;
import android.text.SpannableString;

import com.zenvaria.app.roav.fmplayer_f3.widget.nicespinner.SpinnerTextFormatter;

public class SimpleSpinnerTextFormatter implements SpinnerTextFormatter {

  @Override public Spannable format(String text) {
    return new SpannableString(text);
  }
}
