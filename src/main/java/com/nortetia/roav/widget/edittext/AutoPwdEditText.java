/*
 * Password field whose icon switches the text between masked and plain display. Both icons are
 * kept, and the current one is passed to the base class as its icon. Each icon setter also
 * switches to its own state, so the setter called last decides the starting state. Because
 * precondition() always returns true, every tap on the icon runs notifyEvent, which toggles the
 * state and puts the cursor back where it was before the touch.
 */
package com.nortetia.roav.widget.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;

public class AutoPwdEditText extends AutoNotifyEditText {

	private Drawable mCipherIconDrawable;

	private Drawable mPlainIconDrawable;

	public AutoPwdEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AutoPwdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoPwdEditText(Context context) {
		super(context);
	}

	public void setCipherIcon(int resId) {
		setCipherIcon(getResources().getDrawable(resId));
	}

	public void setPlainIcon(int resId) {
		setPlainIcon(getResources().getDrawable(resId));
	}

	public void setCipherIcon(Drawable drawable) {
		mCipherIconDrawable = drawable;
		setCipherState();
	}

	public void setPlainIcon(Drawable drawable) {
		mPlainIconDrawable = drawable;
		setPlainState();
	}

	public void setPlainState() {
		setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		setIcon(mPlainIconDrawable);
		showIcon();
	}

	public void setCipherState() {
		setTransformationMethod(PasswordTransformationMethod.getInstance());
		setIcon(mCipherIconDrawable);
		showIcon();
	}

	public boolean isCipherState() {
		// Compares identity with the cipher icon, which the state methods keep in step with the
		// transformation method.
		return mCipherIconDrawable == getIcon();
	}

	public void toggle() {
		notifyEvent();
	}

	@Override
	protected boolean precondition() {
		return true;
	}

	@Override
	protected void notifyEvent() {
		TransformationMethod type = getTransformationMethod();
		// type is read once, so only one of the two branches runs and the state flips exactly
		// once.
		if (type == HideReturnsTransformationMethod.getInstance()) {
			setCipherState();
		}
		if (type == PasswordTransformationMethod.getInstance()) {
			setPlainState();
		}
		int preSelectionEnd = getPreSelectionEnd();
		Editable text = getText();
		// Guards setSelection against a stored position past the end of the text.
		if (preSelectionEnd <= text.length()) {
			setSelection(preSelectionEnd);
		}
	}
}
