/*
 * Edit field with an icon that is always tappable and has no built-in action. A tap on the icon
 * only reaches the listener given to setIconClickListener.
 */
package com.nortetia.roav.widget.edittext;

import android.content.Context;
import android.util.AttributeSet;

public class AutoSimpleEditText extends AutoNotifyEditText{

	public AutoSimpleEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AutoSimpleEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoSimpleEditText(Context context) {
		super(context);
	}

	@Override
	protected boolean precondition() {
		return true;
	}

	@Override
	protected void notifyEvent() {
	}
}
