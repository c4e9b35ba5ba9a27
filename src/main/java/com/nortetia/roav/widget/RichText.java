/*
 * Builds styled text by attaching spans to one SpannableString and puts it into a TextView.
 * Builder methods each add one span over the character range start to end with
 * SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge of a range does not pick up its style.
 * Any call to setClickSpan marks the result as clickable. The RichText made by create() holds the
 * same SpannableString as the Builder, so spans added to the Builder afterwards also show up in
 * it.
 */
package com.nortetia.roav.widget;

import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

public class RichText {

	/**
	 * Same object the Builder filled; it is not copied.
	 */
	private SpannableString	mSpannableString;
	private boolean			isClickable	= false;

	private RichText(@NonNull SpannableString spannableString) {
		mSpannableString = spannableString;
	}

	private RichText(@NonNull SpannableString spannableString, boolean isClickable) {
		mSpannableString = spannableString;
		this.isClickable = isClickable;
	}

	public SpannableString getSpannableString() {
		return mSpannableString;
	}

	public boolean isClickable() {
		return isClickable;
	}

	/**
	 * A ClickableSpan only gets taps when the TextView has LinkMovementMethod, so it is installed
	 * only for text that has a click span; other text keeps its current movement method.
	 */
	public void show(@NonNull TextView textView) {
		if (isClickable)
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(mSpannableString);
	}

	public static class Builder {

		private SpannableString	spannableString;
		private boolean			isCanClick	= false;

		public Builder(@NonNull String string) {
			spannableString = new SpannableString(string);
		}

		public Builder setForgroundColor(int start, int end, @ColorInt int forGroundColor) {
			spannableString.setSpan(new ForegroundColorSpan(forGroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return this;
		}

		public Builder setBackgroundColor(int start, int end, @ColorInt int backGroundColor) {
			spannableString.setSpan(new BackgroundColorSpan(backGroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return this;
		}

		public Builder setTextSize(int start, int end, int textSize) {
			// The true flag makes textSize count in dip, not raw pixels; for example, 16 gives
			// 16dp.
			spannableString.setSpan(new AbsoluteSizeSpan(textSize, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return this;
		}

		public Builder setItalicStyle(int start, int end) {
			spannableString.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return this;
		}

		public Builder setUnderLineStyle(int start, int end) {
			spannableString.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return this;
		}

		public Builder setBoldStyle(int start, int end) {
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return this;
		}

		public Builder setClickSpan(int start, int end, ClickableSpan clickableSpan) {
			// Recorded so create() knows show() must switch on link movement.
			isCanClick = true;
			spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return this;
		}

		public RichText create() {
			return isCanClick ? new RichText(spannableString, true) : new RichText(spannableString);
		}
	}
}
