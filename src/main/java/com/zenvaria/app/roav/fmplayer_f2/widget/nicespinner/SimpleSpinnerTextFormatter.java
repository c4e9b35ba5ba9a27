/*
 * Formats spinner text as plain spannable text: format wraps the given string in a new
 * SpannableString and adds no spans, so nothing is styled.
 */
package com.zenvaria.app.roav.fmplayer_f2.widget.nicespinner;

import android.text.Spannable;
import android.text.SpannableString;

import com.zenvaria.app.roav.fmplayer_f3.widget.nicespinner.SpinnerTextFormatter;

/** Simple spinner text formatter */
public class SimpleSpinnerTextFormatter implements SpinnerTextFormatter {
	@Override
	public Spannable format(String text) {
		return new SpannableString(text);
	}
}
